/*
 * Sends messages on a single WebSocket session and reads the login details stored on its
 * principal. The JSON and text overloads wrap their input down to a WebSocketMessage, so every
 * send goes through the same checks.
 */
package cn.welnera.web.components.websocket;

import cn.welnera.exception.APIException;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.security.Principal;

import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketMessage;
import org.springframework.web.socket.WebSocketSession;

public class WebSocketUtil {
	protected static int sendMessage(WebSocketSession session, JSON json) {
		return sendMessage(session, json.toJSONString());
	}
	
	protected static int sendMessage(WebSocketSession session, CharSequence text) {
		return sendMessage(session, new TextMessage(text));
	}
	
	protected static int sendMessage(WebSocketSession session, WebSocketMessage<?> message) {
		// Returns 1 when sent and 0 for a null session or message. A closed session and an
		// IOException both raise APIException, which callers must catch.
		if (session == null || message == null) return 0;
		try {
			if (session.isOpen()) {
				synchronized (session) { // 同一连接不能同时发送
					session.sendMessage(message);
				}
				return 1;
			}
			throw new APIException("colse", "连接已关闭");
		} catch (IOException e) {
			throw new APIException("error", "发送失败", e);
		}
	}
	
	protected static SimplePrincipal getPrincipal(WebSocketSession session) {
		Principal p = session.getPrincipal();
		if(p instanceof SimplePrincipal) {
			return (SimplePrincipal) p;
		}
		// Any other principal type, including none, is treated as not logged in.
		throw new APIException("noLogin", "未登录");
	}
	
	protected static String getAccount(WebSocketSession session) {
		return getPrincipal(session).getAccount();
	}

	protected static String getName(WebSocketSession session) {
		return getPrincipal(session).getName();
	}
	
	protected static String getAvatar(WebSocketSession session) {
		return getPrincipal(session).getAvatar();
	}
}
