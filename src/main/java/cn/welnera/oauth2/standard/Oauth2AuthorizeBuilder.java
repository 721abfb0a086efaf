/*
 * Builds the authorization redirect URL from the endpoint, app id, redirect URI, scope and a
 * random state.
 */
package cn.welnera.oauth2.standard;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.URLUtil;

/**
 * 授权地址构造器
 */
public class Oauth2AuthorizeBuilder {
    private final String authorizeUrl;
    private final String appId;
    private String redirectUri;
    private String scope;
    /**
     * Generated once per builder, so every build() from the same builder carries the same state.
     */
    private String state = IdUtil.fastSimpleUUID();

    public Oauth2AuthorizeBuilder(String authorizeUrl, String appId) {
        this.authorizeUrl = authorizeUrl;
        this.appId = appId;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    /**
     * 随授权地址发出的 state，回调时用于校验
     */
    public String getState() {
        return state;
    }

    /**
     * Only redirectUri is URL-encoded; scope and state are inserted as given, and the URL always
     * ends with the #wechat_redirect fragment.
     */
    public String build() {
        return authorizeUrl + "?appid=" + appId
                + "&redirect_uri=" + URLUtil.encodeAll(redirectUri)
                + "&response_type=code&scope=" + scope
                + "&state=" + state + "#wechat_redirect";
    }
}
