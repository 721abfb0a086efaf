/*
 * Wraps an Oauth2Exception in a Shiro AuthenticationException. The OAuth2 error's message and the
 * original exception are both kept, so the failure can travel through Shiro's login handling.
 */
package cn.welnera.web.components.shiro.oauth2.ex;

import cn.welnera.oauth2.exception.Oauth2Exception;

import org.apache.shiro.authc.AuthenticationException;

/**
 * OAuth2 认证失败
 */
public class Oauth2AuthenticationException extends AuthenticationException {
    private static final long serialVersionUID = -1748093605312843210L;

    public Oauth2AuthenticationException(Oauth2Exception cause) {
        super(cause.getMessage(), cause);
    }
}
