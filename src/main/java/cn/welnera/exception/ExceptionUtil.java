/*
 * Supplies the code and message that APIException's wrapping constructor copies; getMessage
 * returns the message unchanged, null included.
 */
package cn.welnera.exception;

/**
 * 异常工具
 */
public class ExceptionUtil {
    /**
     * APIException 返回其代码，其他异常返回类名
     */
    public static String getCode(Throwable e) {
        if (e instanceof APIException) {
            return ((APIException) e).getCode();
        }
        return e.getClass().getSimpleName();
    }

    public static String getMessage(Throwable e) {
        return e.getMessage();
    }
}
