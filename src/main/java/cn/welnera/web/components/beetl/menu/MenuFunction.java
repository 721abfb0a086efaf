/*
 * Picks a layui menu class: when the first argument starts with the second, ignoring case, a third
 * argument yields layui-nav-itemed, else layui-this; no match or too few arguments yield none.
 */
package cn.welnera.web.components.beetl.menu;

import cn.hutool.core.util.StrUtil;

import org.beetl.core.Context;
import org.beetl.core.Function;

public class MenuFunction implements Function {

	@Override
	public String call(Object[] paras, Context ctx) {
		if (paras == null || paras.length < 2) {
			return "none";
		}
		String identityAll = String.valueOf(paras[0]);
		String identityCheck = String.valueOf(paras[1]);
		boolean isIdentity = StrUtil.startWithIgnoreCase(identityAll, identityCheck);
		if (paras.length > 2)
			return isIdentity ? "layui-nav-itemed" : "none";
		return isIdentity ? "layui-this" : "none";
	}
}
