/*
 * Shiro principal collection that also carries the OAuth2 tokens and the state and code of the
 * authorization round that produced them. The token fields match those of
 * Oauth2AccessTokenResponse, and all fields are plain properties with no logic. Because the parent
 * is Serializable, these fields are serialized along with the principals.
 */
package cn.welnera.web.components.shiro.oauth2;

import org.apache.shiro.subject.SimplePrincipalCollection;

/**
 * 带 OAuth2 令牌信息的身份集合
 */
public class Oauth2PrincipalCollection extends SimplePrincipalCollection {
    private static final long serialVersionUID = -2367014925740160313L;

    private String accessToken;
    private String refreshToken;
    private Long expiresIn;
    private String authState;
    private String authCode;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public Long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(Long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getAuthState() {
        return authState;
    }

    public void setAuthState(String authState) {
        this.authState = authState;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
