/*
 * Keeps one WebSocket session per account and echoes each incoming message back to its sender with
 * the sender's details added. Sessions enter a shared static pool when opened and leave it when
 * closed. sendAll and sendAccount use the pool to push JSON to everyone or to one account. Send
 * failures are logged and counted as zero rather than thrown.
 */
package cn.welnera.web.components.websocket;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.security.Principal;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.AbstractWebSocketHandler;

public class WebSocketHandler extends AbstractWebSocketHandler implements WebSocketPool {
	
	private static final Logger logger = LoggerFactory.getLogger(WebSocketHandler.class);
	/**
	 * This is static, so all handler instances share one pool. A second connection for the same
	 * account replaces the first in the map.
	 */
	private static final Map<String, WebSocketSession> pool = new ConcurrentHashMap<>();

	@Override
	public void afterConnectionEstablished(WebSocketSession session) throws Exception {
		Principal principal = session.getPrincipal();
		if(principal instanceof SimplePrincipal) {
			logger.debug("连接用户:" + principal.toString());
			logger.debug("连接成功:" + session.getRemoteAddress());
			pool.put(SimplePrincipal.getAccount(principal), session);
		} else {
			logger.error("连接无效:" + session.getRemoteAddress());
			logger.error("登录信息无效");
			// Sessions whose principal is not a SimplePrincipal are closed and never enter the
			// pool.
			session.close();
		}
	}

	@Override
	protected void handleTextMessage(WebSocketSession session, TextMessage message) throws Exception {
		JSONObject payload = JSON.parseObject(message.getPayload());
		logger.debug("收到消息.content:" + payload.getString("content"));
		logger.debug("收到消息.sign:" + payload.getString("sign"));
		Map<String,Object> attributes = session.getAttributes();
		if(attributes != null) {
			// The payload goes back only to the sending session, marked self and stamped with the
			// time and sender details. The WebSocketUtil getters throw APIException for a session
			// without a SimplePrincipal.
			payload.put("self", true);
			payload.put("success", true);
			payload.put("createTime", DateUtil.now());
			payload.put("name", WebSocketUtil.getName(session));
			payload.put("avatar", WebSocketUtil.getAvatar(session));
			payload.put("account", WebSocketUtil.getAccount(session));
		} else {
			payload.put("success", false);
			payload.put("message", "未登录");
		}
		
		sendMessage(session, payload);
	}

	@Override
	public void afterConnectionClosed(WebSocketSession session, CloseStatus closeStatus) throws Exception {
		// 只移除本连接：同一账号的新连接可能已替换了它
		if(pool.remove(SimplePrincipal.getAccount(session.getPrincipal()), session)) {
			logger.debug("连接关闭:" + session.getRemoteAddress());
			logger.debug("断开用户:" + session.getPrincipal().toString());
		}
		
	}

	@Override
	public void handleTransportError(WebSocketSession session, Throwable exception) throws Exception {
		logger.error("连接异常", exception);
	}

	@Override
	public int sendAll(JSONObject json) {
		int result = 0;
		for(WebSocketSession session : pool.values()) {
			// The total is the number of sessions that took the message, since each send adds 1 or
			// 0.
			result += sendMessage(session, json);
		}
		return result;
	}

	@Override
	public int sendAccount(String account, JSONObject json) {
		// An account with no session yields a null session, which WebSocketUtil turns into 0.
		return sendMessage(pool.get(account), json);
	}

	private int sendMessage(WebSocketSession session, JSONObject json) {
		try {
			return WebSocketUtil.sendMessage(session, json);
		} catch (Exception e) {
			logger.error("发送失败："+e.getMessage());
			return 0;
		}
	}
}
