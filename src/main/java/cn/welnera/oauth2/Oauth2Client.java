/*
 * Holds the app credentials and the two endpoint URLs of an OAuth2 code flow and hands them to
 * per-call objects. authorize() builds the redirect to the authorization page, and
 * accessTokenRequest() exchanges the returned code for tokens. The URLs default to the Weixin web
 * authorization endpoints and can be replaced through the setters.
 */
package cn.welnera.oauth2;

import cn.welnera.oauth2.standard.Oauth2AccessTokenRequest;
import cn.welnera.oauth2.standard.Oauth2AuthorizeBuilder;
import cn.welnera.oauth2.weixin.standard.WeixinAccessTokenResponse;

/**
 * OAuth2 客户端，默认为微信网页授权的地址
 */
public class Oauth2Client {
    private String appId;
    private String secret;
    private String authorizeUrl = "https://open.weixin.qq.com/connect/oauth2/authorize";
    private String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token";

    public Oauth2Client() {
    }

    public Oauth2Client(String appId, String secret) {
        this.appId = appId;
        this.secret = secret;
    }

    public Oauth2AuthorizeBuilder authorize() {
        // Field values are passed at call time, so a later setAppId does not change builders
        // already handed out.
        return new Oauth2AuthorizeBuilder(authorizeUrl, appId);
    }

    public Oauth2AccessTokenRequest accessTokenRequest() {
        // The reply is always parsed as WeixinAccessTokenResponse, even when the URLs point
        // elsewhere.
        return new Oauth2AccessTokenRequest(accessTokenUrl, appId, secret, WeixinAccessTokenResponse.class);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getAuthorizeUrl() {
        return authorizeUrl;
    }

    public void setAuthorizeUrl(String authorizeUrl) {
        this.authorizeUrl = authorizeUrl;
    }

    public String getAccessTokenUrl() {
        return accessTokenUrl;
    }

    public void setAccessTokenUrl(String accessTokenUrl) {
        this.accessTokenUrl = accessTokenUrl;
    }
}
