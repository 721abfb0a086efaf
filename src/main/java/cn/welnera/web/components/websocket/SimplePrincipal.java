/*
 * Represents a WebSocket user as a serializable Principal with an account, a display name and an
 * avatar. getName returns the display name, not the account.
 */
package cn.welnera.web.components.websocket;

import java.io.Serializable;
import java.security.Principal;

/**
 * WebSocket 连接用户
 */
public class SimplePrincipal implements Principal, Serializable {
	private static final long serialVersionUID = -5316428470985126407L;

	private String account;
	private String name;
	private String avatar;

	public static String getAccount(Principal principal) {
		// instanceof is false for null and for any other Principal type, so both give null.
		// Callers can therefore pass whatever principal a connection carries.
		return principal instanceof SimplePrincipal ? ((SimplePrincipal) principal).getAccount() : null;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	@Override
	public String toString() {
		// Prints as account(name), for example u1(Admin). A null field prints as "null".
		return account + "(" + name + ")";
	}
}
