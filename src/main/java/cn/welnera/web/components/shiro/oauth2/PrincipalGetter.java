/*
 * Base for pulling the user identity out of an OAuth2 token response: subclasses implement get,
 * and getPrincipal passes that result through Assert.isEmpty with the message "Principal is
 * empty!" before the realm stores it.
 */
package cn.welnera.web.components.shiro.oauth2;

import cn.welnera.Assert;
import cn.welnera.oauth2.Oauth2Client;
import cn.welnera.oauth2.standard.Oauth2AccessTokenResponse;

/**
 * 身份信息获取者
 */
public abstract class PrincipalGetter {
    protected Oauth2Client oauth2Client;

    public Oauth2Client getOauth2Client() {
        return oauth2Client;
    }

    public void setOauth2Client(Oauth2Client oauth2Client) {
        this.oauth2Client = oauth2Client;
    }

    public Object getPrincipal(Oauth2AccessTokenResponse response){
        return Assert.isEmpty(get(response),"Principal is empty!");
    }


    protected abstract Object get(Oauth2AccessTokenResponse response);
}
