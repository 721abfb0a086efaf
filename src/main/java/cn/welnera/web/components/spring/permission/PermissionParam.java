/*
 * The request body for granting one role permissions on one resource. Two flags are turned by
 * getPermission into a comma-separated key string.
 */
package cn.welnera.web.components.spring.permission;

import java.io.Serializable;

/**
 * 权限授权实体
 */
public class PermissionParam implements Serializable {
	private static final long serialVersionUID = 3040167937850959007L;
	private Integer role;
	private Integer resource;
	private Boolean view;
	private Boolean manage;

	public Integer getRole() {
		return role;
	}

	public void setRole(Integer role) {
		this.role = role;
	}

	public Integer getResource() {
		return resource;
	}

	public void setResource(Integer resource) {
		this.resource = resource;
	}

	public Boolean getManage() {
		return manage;
	}

	public void setManage(Boolean manage) {
		this.manage = manage;
	}

	public Boolean getView() {
		return view;
	}

	public void setView(Boolean view) {
		this.view = view;
	}

	public String getPermission() {
		// 未设置的一项按 false 处理
		boolean view = Boolean.TRUE.equals(this.view);
		boolean manage = Boolean.TRUE.equals(this.manage);
		// The output uses the same keys and order that Permission.array(String) parses. For
		// example, view and manage both true give "view,manage". Both false or null give an empty
		// string, which that method turns into null.
		if (view && manage) {
			return "view,manage";
		}
		if (!view && manage) {
			return "manage";
		}
		if (view && !manage) {
			return "view";
		}
		return "";
	}

	@Override
	public String toString() {
		return getPermission();
	}
}
