/*
 * Unchecked exception that carries a string error code next to its message.
 */
package cn.welnera.exception;

/**
 * 接口异常，带错误代码
 */
public class APIException extends RuntimeException {
    private static final long serialVersionUID = -3276342618312408135L;

    private final String code;

    public APIException(String code, String message) {
        super(message);
        this.code = code;
    }

    public APIException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    /**
     * 包装异常，保留原异常的代码和信息
     */
    public APIException(Throwable cause) {
        // Wrapping IllegalStateException("x") gives code IllegalStateException and message x,
        // while wrapping an APIException keeps that exception's code.
        this(ExceptionUtil.getCode(cause), ExceptionUtil.getMessage(cause), cause);
    }

    public String getCode() {
        return code;
    }
}
