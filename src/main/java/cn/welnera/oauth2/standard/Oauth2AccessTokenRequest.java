/*
 * Exchanges an authorization code for tokens with one GET to the token URL. The caller sets code
 * and redirectUri and then calls doRequest. doRequest sends them with the app id and secret, and
 * passes the parsed reply to the consumer only when the reply carries no error code.
 */
package cn.welnera.oauth2.standard;

import cn.hutool.http.HttpUtil;
import cn.welnera.oauth2.exception.Oauth2Exception;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * 用授权码换取 access_token
 */
public class Oauth2AccessTokenRequest {
    private final String accessTokenUrl;
    private final String appId;
    private final String secret;
    private final Class<? extends Oauth2AccessTokenResponse> responseType;
    private String code;
    private String redirectUri;

    public Oauth2AccessTokenRequest(String accessTokenUrl, String appId, String secret,
            Class<? extends Oauth2AccessTokenResponse> responseType) {
        this.accessTokenUrl = accessTokenUrl;
        this.appId = appId;
        this.secret = secret;
        this.responseType = responseType;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public void doRequest(Consumer<Oauth2AccessTokenResponse> consumer) throws Oauth2Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("appid", appId);
        params.put("secret", secret);
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        params.put("redirect_uri", redirectUri);
        JSONObject json;
        try {
            // A network failure or a body that is not JSON becomes an Oauth2Exception that keeps
            // the original cause.
            json = JSON.parseObject(HttpUtil.get(accessTokenUrl, params));
        } catch (Exception e) {
            throw new Oauth2Exception("access_token request failed: " + e.getMessage(), e);
        }
        // getIntValue reads a missing errcode as 0, so a reply without errcode counts as success.
        // A reply with errcode 5 and errmsg bad throws with the message 5:bad.
        if (json == null || json.getIntValue("errcode") != 0) {
            throw new Oauth2Exception(json == null ? "empty reply" : json.getString("errcode") + ":" + json.getString("errmsg"));
        }
        // The argument has the runtime type responseType, so for Oauth2Client's requests it can be
        // cast to WeixinAccessTokenResponse. Exceptions thrown by the consumer pass through
        // uncaught.
        consumer.accept(json.toJavaObject(responseType));
    }
}
