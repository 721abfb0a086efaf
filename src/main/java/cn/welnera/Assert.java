/*
 * Guards that throw APIException with code Null or Empty and the caller's message. isEmpty uses
 * Hutool's emptiness test and hands its argument back for inline use.
 */
package cn.welnera;

import cn.hutool.core.util.ObjectUtil;
import cn.welnera.exception.APIException;

/**
 * 断言，失败时抛出 APIException
 */
public class Assert {
    public static void isNull(Object obj, String message) {
        if (obj == null) {
            throw new APIException("Null", message);
        }
    }

    /**
     * 为空（null、空字符串、空数组、空集合、空Map）时抛出异常，否则返回原值
     */
    public static <T> T isEmpty(T obj, String message) {
        if (ObjectUtil.isEmpty(obj)) {
            throw new APIException("Empty", message);
        }
        return obj;
    }
}
