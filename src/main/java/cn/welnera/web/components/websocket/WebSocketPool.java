/*
 * Push operations that return how many sessions accepted the message.
 */
package cn.welnera.web.components.websocket;

import com.alibaba.fastjson.JSONObject;

public interface WebSocketPool {
	int sendAll(JSONObject json);
	int sendAccount(String account, JSONObject json);
}
