/* A business rule of the business-model designer refused the user's action. */
package kd.hdtc.hrbm.common.exception;

public class HRBMBizException extends RuntimeException {
    public HRBMBizException(String message) {
        super(message);
    }
}
