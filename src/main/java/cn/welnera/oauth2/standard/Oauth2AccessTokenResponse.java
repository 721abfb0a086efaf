/*
 * Token part of a token-endpoint reply. The JSONField names map the snake_case keys onto these
 * fields when the reply is converted, and expiresIn stays null if its key is missing.
 */
package cn.welnera.oauth2.standard;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * access_token 接口的回复
 */
public class Oauth2AccessTokenResponse {
    @JSONField(name = "access_token")
    private String accessToken;
    @JSONField(name = "refresh_token")
    private String refreshToken;
    @JSONField(name = "expires_in")
    private Long expiresIn;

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
}
