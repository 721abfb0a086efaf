/*
 * Lets remembered or authenticated users through, as Shiro's UserFilter does, but sends everyone
 * else to the OAuth2 provider's authorize URL instead of a local login page. Before redirecting it
 * stores the generated state in the session under ShiroConstant.OAUTH2_STATE, the attribute the
 * authorizing filter compares on callback.
 */
package cn.welnera.web.components.shiro.oauth2.filter;

import cn.hutool.core.util.StrUtil;
import cn.welnera.Assert;
import cn.welnera.oauth2.Oauth2Client;
import cn.welnera.oauth2.standard.Oauth2AuthorizeBuilder;
import cn.welnera.web.components.shiro.ShiroConstant;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.web.filter.authc.UserFilter;
import org.apache.shiro.web.util.WebUtils;

/**
 * Oauth2Client客户端用户过滤器
 */
public class Oauth2UserFilter extends UserFilter {

    /**
     * Null counts as false when building the absolute login URL.
     */
    private Boolean useSsl = false;
    private Oauth2Client oauth2Request;

    public Boolean getUseSsl() {
        return useSsl;
    }

    public void setUseSsl(Boolean useSsl) {
        this.useSsl = useSsl;
    }

    public Oauth2Client getOauth2Request() {
        return oauth2Request;
    }

    public void setOauth2Request(Oauth2Client oauth2Request) {
        this.oauth2Request = oauth2Request;
    }

    @Override
    protected void redirectToLogin(ServletRequest request, ServletResponse response) throws IOException {
        Assert.isNull(oauth2Request, "Oauth2RequestClient is null");

        Oauth2AuthorizeBuilder authorize = oauth2Request.authorize();
        // A relative login URL gets the scheme and the Host header prepended.
        authorize.setRedirectUri(getLoginUrl(WebUtils.toHttp(request)));
        authorize.setScope("snsapi_userinfo");
        // getSession() creates a session if needed so the state is kept for the callback check.
        getSubject(request, response).getSession().setAttribute(ShiroConstant.OAUTH2_STATE, authorize.getState());

        WebUtils.issueRedirect(request, response, authorize.build());
    }

    private String getLoginUrl(HttpServletRequest http) {
        String url = getLoginUrl();
        // url不是以http开头，拼接上当前域名
        if (!StrUtil.startWith(url, "http")) {
            String host = http.getHeader("Host");
            if (Boolean.TRUE.equals(useSsl)) {
                return "https://" + host + url(url);
            } else {
                return "http://" + host + url(url);
            }
        }
        return url;
    }

    /**
     * 确保地址是以/开头
     */
    private String url(String url) {
        return StrUtil.startWith(url, '/') ? url : "/" + url;
    }

}
