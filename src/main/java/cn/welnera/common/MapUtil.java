/*
 * Reads a map entry as text: a null map or a null value yields defaultValue, and any other value
 * goes through String.valueOf.
 */
package cn.welnera.common;

import java.util.Map;

public class MapUtil {
    public static String getString(Map<String, Object> map, String key, String defaultValue) {
        Object value = map == null ? null : map.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }
}
