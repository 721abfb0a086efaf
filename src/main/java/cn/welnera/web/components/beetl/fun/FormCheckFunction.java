/*
 * Beetl function that returns checked when the second argument matches an element of the first,
 * else an empty string. The first argument may be an array, a comma-separated string, a collection
 * or a map, whose values are used. Any other type gives no match, and so do fewer than two
 * arguments.
 */
package cn.welnera.web.components.beetl.fun;

import cn.hutool.core.util.ArrayUtil;
import cn.welnera.database.BaseEnum;

import java.util.Collection;
import java.util.Map;

import org.beetl.core.Context;
import org.beetl.core.Function;

/**
 * checked函数
 * 
 */
public class FormCheckFunction implements Function {
	private static final String	YES = "checked";
	private static final String	NO = "";

	@SuppressWarnings("rawtypes")
	@Override
	public String call(Object[] paras, Context ctx) {
		if (paras == null || paras.length < 2)
			return NO;
		Object obj = paras[0];
		Object[] values = null;
		if (ArrayUtil.isArray(obj)) {
			values = ArrayUtil.wrap(obj);
		} else if (obj instanceof String) {
			// Split pieces are not trimmed and stay strings, so ("1,2", 2) gives no match because
			// a String never equals an Integer, while ("1,2", "2") gives checked.
			values = ((String) obj).split(",");
		} else if (obj instanceof Collection) {
			values = ((Collection) obj).toArray();
		} else if (obj instanceof Map) {
			values = ((Map) obj).values().toArray();
		}
		if (values == null || values.length == 0)
			return NO;
		Object v = paras[1];
		for (Object o : values) {
			if (isEqual(o, v) || isEnumEqual(o, v)) {
				return YES;
			}
		}
		return NO;
	}

	private static boolean isEqual(Object o, Object v) {
		return o != null && o.equals(v);
	}

	private static boolean isEnumEqual(Object o, Object v) {
		return o instanceof BaseEnum && ((BaseEnum) o).eq(v);
	}

}
