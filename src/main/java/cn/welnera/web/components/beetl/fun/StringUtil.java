/*
 * Extends Beetl's string function set with methods that mostly delegate to hutool StrUtil, and
 * adds null handling in the case, format and date methods; templates call them by method name.
 */
package cn.welnera.web.components.beetl.fun;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import java.text.MessageFormat;
import java.util.Date;

/**
 * @see {@link org.beetl.ext.fn.StringUtil}
 * 自定义字符串函数
 */
public class StringUtil extends org.beetl.ext.fn.StringUtil {

	/**
	 * The default separator is a comma, so split("a,b") gives ["a", "b"].
	 */
	public String[] split(String str) {
		return split(str, ",");
	}

	public String[] split(String str, String key) {
		return StrUtil.split(str, key);
	}

	public String trim(String str) {
		return StrUtil.trim(str);
	}

	/**
	 * 是否以关键字开头
	 * 
	 * @param str 字符串
	 * @param key 关键字
	 * @return
	 */
	public boolean startWith(String str, String key) {
		return StrUtil.startWith(str, key);
	}

	public boolean endWith(String str, String key) {
		return StrUtil.endWith(str, key);
	}

	public int length(String str) {
		return StrUtil.totalLength(str);
	}

	public String subStringTo(String str, int start, int end) {
		return StrUtil.sub(str, start, end);
	}

	public String subString(String str, int start) {
		return StrUtil.subSuf(str, start);
	}

	public boolean contain(String str, String key) {
		return StrUtil.containsAny(str, key);
	}

	/**
	 * Null or empty input is returned as is instead of being converted.
	 */
	public String toUpperCase(String str) {
		if (str == null || str.isEmpty())
			return str;
		return str.toUpperCase();
	}

	public String toLowerCase(String str) {
		if (str == null || str.isEmpty())
			return str;
		return str.toLowerCase();
	}

	public String replace(String str, String oldValue, String newValue) {
		return StrUtil.replace(str, oldValue, newValue);
	}

	/**
	 * Uses MessageFormat placeholders, e.g. format("Hi {0}", ["Bob"]) gives "Hi Bob"; a null
	 * pattern gives an empty string.
	 */
	public String format(String str, Object[] args) {
		if (str != null)
			return MessageFormat.format(str, args);
		return "";
	}

	/**
	 * A null date gives an empty string; a null pattern falls back to hutool's standard date-time
	 * layout, otherwise args is used as the date pattern.
	 */
	public String formatDate(Date o, String args) {
		if (o == null)
			return "";
		if (args == null)
			return DateUtil.formatDateTime(o);
		return DateUtil.format(o, args);
	}

	/**
	 * The false argument makes the search case-sensitive, starting from index 0.
	 */
	public int index(String str, String search) {
		return StrUtil.indexOf(str, search, 0, false);
	}

	public int lastIndex(String str, String search) {
		// 从末尾向前查找
		return StrUtil.lastIndexOf(str, search, StrUtil.length(str), false);
	}

}
