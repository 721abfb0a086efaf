/*
 * Serializable menu node holding an icon, name, link, identity and optional child menus. The of
 * factories build it from maps, and templates call active to choose a layui CSS class.
 */
package cn.welnera.web.components.beetl.menu.common;

import cn.hutool.core.util.StrUtil;
import cn.welnera.common.MapUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MenuEntity implements Serializable {
	private static final long		serialVersionUID = 6795095378505779874L;
	/** 图标,非必需,可以为null */
	private String					icon;
	/** 名称,必需 */
	private String					name;
	/** 连接地址,必需 */
	private String					linkurl;
	/** 授权标识,必需 */
	private String					identity;
	/** 子菜单,非必须 */
	private List<MenuEntity>		childrens;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public List<MenuEntity> getChildrens() {
		return childrens;
	}

	public void setChildrens(List<MenuEntity> childrens) {
		this.childrens = childrens;
	}

	// 组合方法
	public String active(String identity) {
		boolean isActive = StrUtil.startWith(identity, this.identity);
		if (childrens != null && !childrens.isEmpty()) {
			return isActive ? "layui-nav-itemed" : "none";
		}
		return isActive ? "layui-this" : "none";
	}

	public static MenuEntity of(Map<String, Object> map) {
		MenuEntity answer = new MenuEntity();
		answer.setIcon(get(map, "icon"));
		answer.setName(get(map, "name"));
		answer.setLinkurl(get(map, "linkurl"));
		answer.setIdentity(get(map, "identity"));
		return answer;
	}

	/**
	 * Same as the one-argument factory but also attaches the given child list, storing the
	 * reference as passed.
	 */
	public static MenuEntity of(Map<String, Object> map, List<MenuEntity> childrens) {
		MenuEntity answer = new MenuEntity();
		answer.setChildrens(childrens);
		answer.setIcon(get(map, "icon"));
		answer.setName(get(map, "name"));
		answer.setLinkurl(get(map, "linkurl"));
		answer.setIdentity(get(map, "identity"));
		return answer;
	}

	/**
	 * Every field read passes an empty string as the default for a missing key.
	 */
	private static String get(Map<String, Object> map, String key) {
		return MapUtil.getString(map, key, "");
	}
}
