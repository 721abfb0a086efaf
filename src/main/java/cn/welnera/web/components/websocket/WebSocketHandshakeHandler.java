/*
 * Builds the connection's principal from the handshake attributes login-account, login-avatar and
 * login-name. Absent attributes leave the matching field null. A SimplePrincipal is returned in
 * every case, which is the type WebSocketHandler checks for when a connection opens.
 */
package cn.welnera.web.components.websocket;

import cn.hutool.core.map.MapUtil;

import java.security.Principal;
import java.util.Map;

import org.springframework.http.server.ServerHttpRequest;
import org.springframework.web.socket.server.support.DefaultHandshakeHandler;

/**
 * 处理握手
 */
public class WebSocketHandshakeHandler extends DefaultHandshakeHandler {

	@Override
	protected Principal determineUser(ServerHttpRequest request, org.springframework.web.socket.WebSocketHandler wsHandler,
			Map<String, Object> attributes) {
		SimplePrincipal principal = new SimplePrincipal();
		principal.setAccount(MapUtil.getStr(attributes, "login-account"));
		principal.setAvatar(MapUtil.getStr(attributes, "login-avatar"));
		principal.setName(MapUtil.getStr(attributes, "login-name"));
		return principal;
	}
}
