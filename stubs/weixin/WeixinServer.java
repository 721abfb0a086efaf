/*
 * A test stand-in for WeChat's OAuth2 web-authorization server, NOT the real service:
 * the JDK's own HTTP server on 127.0.0.1 (port chosen by the caller, 0 = any), for one app id + secret.
 *   GET /connect/oauth2/authorize?appid&redirect_uri&response_type=code&scope&state
 *       -> 302 to redirect_uri?code=<new random code>&state=<state>, for the user set by nextUser()
 *   GET /sns/oauth2/access_token?appid&secret&code&grant_type=authorization_code
 *       -> {access_token, expires_in, refresh_token, openid, scope} for an unused code,
 *          otherwise WeChat's {errcode, errmsg}. Codes are single-use.
 */
package weixin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WeixinServer implements AutoCloseable {
    private final String appId;
    private final String secret;
    private final HttpServer server;
    /** code -> {openid, scope}; removed when used */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private volatile String nextOpenid;

    public WeixinServer(String appId, String secret, int port) throws IOException {
        this.appId = appId;
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/connect/oauth2/authorize", this::authorize);
        server.createContext("/sns/oauth2/access_token", this::accessToken);
        server.start();
    }

    /** the user (openid) that the next authorize signs in */
    public void nextUser(String openid) {
        this.nextOpenid = openid;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void authorize(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String redirect = q.get("redirect_uri");
        if (!appId.equals(q.get("appid"))) {
            error(ex, 40013, "invalid appid");
        } else if (redirect == null || !"code".equals(q.get("response_type"))) {
            error(ex, 10003, "redirect_uri or response_type error");
        } else if (nextOpenid == null) {
            error(ex, 40003, "invalid openid");
        } else {
            // The code is issued and redirected at once, with no user consent page. Unused codes
            // never expire here, unlike WeChat, where they expire after five minutes.
            String code = UUID.randomUUID().toString().replace("-", "");
            codes.put(code, new String[]{nextOpenid, q.getOrDefault("scope", "snsapi_base")});
            ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?")
                    + "code=" + code + "&state=" + URLEncoder.encode(q.getOrDefault("state", ""), "UTF-8"));
            ex.sendResponseHeaders(302, -1);
            ex.close();
        }
    }

    private void accessToken(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        if (!appId.equals(q.get("appid"))) {
            error(ex, 40013, "invalid appid");
        } else if (!secret.equals(q.get("secret"))) {
            error(ex, 40125, "invalid appsecret");
        } else if (!"authorization_code".equals(q.get("grant_type"))) {
            error(ex, 40002, "invalid grant_type");
        } else {
            String[] user = q.get("code") == null ? null : codes.remove(q.get("code"));
            if (user == null) {
                error(ex, 40029, "invalid code");
                return;
            }
            send(ex, "{\"access_token\":\"" + UUID.randomUUID() + "\",\"expires_in\":7200,"
                    + "\"refresh_token\":\"" + UUID.randomUUID() + "\",\"openid\":\"" + user[0]
                    + "\",\"scope\":\"" + user[1] + "\"}");
        }
    }

    private void error(HttpExchange ex, int code, String msg) throws IOException {
        send(ex, "{\"errcode\":" + code + ",\"errmsg\":\"" + msg + "\"}");
    }

    private void send(HttpExchange ex, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(HttpExchange ex) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                            URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return map;
    }
}
