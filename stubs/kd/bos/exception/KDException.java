/* Stand-in for the host platform's runtime exception with an error code. */
package kd.bos.exception;

public class KDException extends RuntimeException {
    private final ErrorCode errorCode;

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(errorCode == null ? null : errorCode.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public KDException(ErrorCode errorCode, Object... args) {
        this(null, errorCode, args);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
