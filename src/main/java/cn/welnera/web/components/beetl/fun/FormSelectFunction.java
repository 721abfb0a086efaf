/*
 * Beetl function returning selected when both arguments have the same String.valueOf text, so 1
 * and "1" match; fewer than two arguments give an empty string.
 */
package cn.welnera.web.components.beetl.fun;

import cn.hutool.core.util.StrUtil;

import org.beetl.core.Context;
import org.beetl.core.Function;

/**
 * selected函数
 * 
 *
 */
public class FormSelectFunction implements Function {
	private static final String	YES = "selected";
	private static final String	NO = "";

	@Override
	public String call(Object[] paras, Context ctx) {
		if (paras == null || paras.length < 2)
			return NO;
		String val0 = String.valueOf(paras[0]);
		String val1 = String.valueOf(paras[1]);
		if (StrUtil.equals(val0, val1))
			return YES;
		return NO;
	}

}
