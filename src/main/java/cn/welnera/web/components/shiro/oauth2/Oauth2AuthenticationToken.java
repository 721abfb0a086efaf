/*
 * Carries what an OAuth2 callback returns to the login filter, the authorization code and state,
 * plus the redirect URI needed for the token exchange. The code doubles as Shiro's principal and
 * the state as its credentials, so setPrincipal and setCredentials write those same two fields.
 */
package cn.welnera.web.components.shiro.oauth2;

import org.apache.shiro.authc.AuthenticationToken;

public class Oauth2AuthenticationToken implements AuthenticationToken {
    private static final long serialVersionUID = -9060028707442133410L;
    private String code;
    private String state;
    private String redirectUri;

    /**
     * 授权码 用于换取access_token
     *
     * @return code
     */
    public String getCode() {
        return code;
    }

    /**
     * 授权码 用于换取access_token
     *
     * @param authCode 授权码 用于换取access_token
     */
    public void setCode(String authCode) {
        this.code = authCode;
    }


    /**
     * state参数
     *
     * @return state
     */
    public String getState() {
        return state;
    }

    /**
     * state参数
     *
     * @param authState state参数
     */
    public void setState(String authState) {
        this.state = authState;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    @Override
    public Object getPrincipal() {
        // The realm builds its authentication cache key from this value, so the code identifies
        // the cached login.
        return getCode();
    }

    public void setPrincipal(String principal) {
        setCode(principal);
    }

    @Override
    public String getCredentials() {
        return getState();
    }

    public void setCredentials(String credentials) {
        setState(credentials);
    }

    @Override
    public String toString() {
        // redirectUri is left out of this text.
        return "Oauth2AuthenticationToken [code=" + code + ", state=" + state + "]";
    }

}
