/*
 * Maps an OAuth2 token response to a login principal: a Weixin response yields its openid, and any
 * other response type raises an APIException instead of returning a principal.
 */
package cn.welnera.web.components.shiro.oauth2.weixin;

import cn.welnera.exception.APIException;
import cn.welnera.oauth2.standard.Oauth2AccessTokenResponse;
import cn.welnera.oauth2.weixin.standard.WeixinAccessTokenResponse;
import cn.welnera.web.components.shiro.oauth2.PrincipalGetter;

public class WeixinPrincipalGetter extends PrincipalGetter {
    @Override
    protected Object get(Oauth2AccessTokenResponse response) {
        if (response instanceof WeixinAccessTokenResponse) {
            return ((WeixinAccessTokenResponse) response).getOpenid();
        }
        throw new APIException("", "OAuth2 server not is WeiXin!");
    }
}
