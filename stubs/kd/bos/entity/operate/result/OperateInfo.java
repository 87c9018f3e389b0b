/* Stand-in for the host platform's operation message: one error or note of an operation. */
package kd.bos.entity.operate.result;

public class OperateInfo {
    private final String message;

    public OperateInfo(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
