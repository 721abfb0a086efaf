/*
 * Adds the openid from the reply; the field name equals the JSON key, so it needs no JSONField
 * mapping.
 */
package cn.welnera.oauth2.weixin.standard;

import cn.welnera.oauth2.standard.Oauth2AccessTokenResponse;

/**
 * 微信 access_token 接口的回复，带 openid
 */
public class WeixinAccessTokenResponse extends Oauth2AccessTokenResponse {
    private String openid;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
