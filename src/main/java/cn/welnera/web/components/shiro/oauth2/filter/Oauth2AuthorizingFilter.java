/*
 * Drives the OAuth2 authorization-code login for protected URLs. An unauthenticated request
 * carrying neither code nor error is redirected to the provider's authorize URL, and the generated
 * state is recorded in the session. A callback with an error param goes to the failure URL; one
 * with a code has its state checked against the session copy, which is consumed, before
 * executeLogin builds an Oauth2AuthenticationToken and runs the realm. Success and failure are
 * reported to the injected ShiroAuthInterface, and both legs share the redirect URI made absolute
 * by getLoginUrl.
 */
package cn.welnera.web.components.shiro.oauth2.filter;

import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.URLUtil;
import cn.welnera.Assert;
import cn.welnera.oauth2.Oauth2Client;
import cn.welnera.oauth2.standard.Oauth2AuthorizeBuilder;
import cn.welnera.web.components.shiro.ShiroAuthInterface;
import cn.welnera.web.components.shiro.ShiroConstant;
import cn.welnera.web.components.shiro.oauth2.Oauth2AuthenticationToken;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.authc.AuthenticatingFilter;
import org.apache.shiro.web.util.WebUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * The OAuth2 filter is just a custom AuthenticatingFilter that redirects the
 * user to the OAuth2 Server if they are trying to access a protected resource.
 *
 */
public class Oauth2AuthorizingFilter extends AuthenticatingFilter {

    /**
     * Chooses https or http when making a relative login URL absolute; null counts as false.
     */
    private Boolean useSsl = false;

    /**
     * Names of the callback query parameters read from the provider's redirect.
     */
    private String codeParam = "code";
    private String stateParam = "state";
    private String errorParam = "error";
    private String errorDescParam = "error_description";

    /**
     * Target for provider error callbacks; error and error_desc query params are appended.
     */
    private String failureUrl = "/error";

    private Oauth2Client oauth2Client;
    /**
     * Notified with the principal and host on each login success or failure.
     */
    @Autowired
    @Qualifier(ShiroConstant.SHIRO_AUTH_NAME)
    private ShiroAuthInterface shiroAuthInterface;


    public Boolean getUseSsl() {
        return useSsl;
    }

    public void setUseSsl(Boolean useSsl) {
        this.useSsl = useSsl;
    }

    public String getCodeParam() {
        return codeParam;
    }

    public void setCodeParam(String codeParam) {
        this.codeParam = codeParam;
    }

    public String getStateParam() {
        return stateParam;
    }

    public void setStateParam(String stateParam) {
        this.stateParam = stateParam;
    }

    public String getErrorParam() {
        return errorParam;
    }

    public void setErrorParam(String errorParam) {
        this.errorParam = errorParam;
    }

    public String getErrorDescParam() {
        return errorDescParam;
    }

    public void setErrorDescParam(String errorDescParam) {
        this.errorDescParam = errorDescParam;
    }

    public String getFailureUrl() {
        return failureUrl;
    }

    public void setFailureUrl(String failureUrl) {
        this.failureUrl = failureUrl;
    }

    public Oauth2Client getOauth2Client() {
        return oauth2Client;
    }

    public void setOauth2Client(Oauth2Client oauth2Client) {
        this.oauth2Client = oauth2Client;
    }

    @Override
    protected AuthenticationToken createToken(ServletRequest request, ServletResponse response)
            throws Exception {
        // State and code are null when their params are absent.
        Oauth2AuthenticationToken token = new Oauth2AuthenticationToken();
        token.setState(WebUtils.getCleanParam(request, stateParam));
        token.setCode(WebUtils.getCleanParam(request, codeParam));
        // Same redirect URI that redirectToLogin sends, so the realm's token exchange repeats it
        // exactly.
        token.setRedirectUri(getLoginUrl(WebUtils.toHttp(request)));
        return token;
    }

    /**
     * Checks run in order: provider error first, then a missing login (redirect to the provider),
     * then state, then the actual login.
     */
    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response)
            throws Exception {
        if (this.isFailureRequest(request, response)) {
            this.redirectToFailure(request, response);
            return false;
        }

        Subject subject = getSubject(request, response);
        // An authenticated subject or a request carrying a code skips the redirect and goes on to
        // the state check.
        if (!subject.isAuthenticated() && !isLoginRequest(request, response)) {
            redirectToLogin(request, response);
            return false;
        }
        // state 须与发起授权时存入会话的一致，且只用一次，防止登录请求伪造
        Session session = subject.getSession(false);
        // getSession(false) creates no session, so a request without one has no stored state and
        // is rejected.
        Object state = session == null ? null : session.removeAttribute(ShiroConstant.OAUTH2_STATE);
        if (state == null || !state.equals(WebUtils.getCleanParam(request, stateParam))) {
            // The failure path still gets a token so its principal, the code, which may be null,
            // can be reported.
            return onLoginFailure(createToken(request, response), new AuthenticationException("state 无效"), request, response);
        }
        return executeLogin(request, response);
    }

    protected void redirectToFailure(ServletRequest request, ServletResponse response)
            throws IOException {
        // Only reached after isFailureRequest saw a non-empty error param, so error is not null
        // here.
        String error = WebUtils.getCleanParam(request, errorParam);
        String errorDesc = WebUtils.getCleanParam(request, errorDescParam);

        // 参数已由容器解码，拼入地址前须重新编码
        String encodeError = URLUtil.encodeAll(error);
        String encodeErrorDesc = URLUtil.encodeAll(StrUtil.nullToEmpty(errorDesc));

        // With error "access_denied" and no description the target becomes
        // "/error?error=access_denied&error_desc=".
        WebUtils.issueRedirect(request, response,
                failureUrl + "?error=" + encodeError + "&error_desc=" + encodeErrorDesc);
    }

    protected void redirectToLogin(ServletRequest request, ServletResponse response)
            throws IOException {
        Assert.isNull(oauth2Client, "Oauth2RequestClient is null");
        Oauth2AuthorizeBuilder builder = oauth2Client.authorize();
        builder.setRedirectUri(getLoginUrl(WebUtils.toHttp(request)));
        builder.setScope("snsapi_userinfo");
        // getSession() creates a session when none exists, so the state is there to compare when
        // the callback arrives.
        getSubject(request, response).getSession().setAttribute(ShiroConstant.OAUTH2_STATE, builder.getState());
        WebUtils.issueRedirect(request, response, builder.build());
    }

    /**
     * 判断是否登录失败
     */
    protected boolean isFailureRequest(ServletRequest request, ServletResponse response) {
        // Any non-empty error param marks the request as a provider error callback.
        return StrUtil.isNotEmpty(WebUtils.getCleanParam(request, errorParam));
    }

    /**
     * 判断是否登录请求
     */
    @Override
    protected boolean isLoginRequest(ServletRequest request, ServletResponse response) {
        // A request counts as a login only when it carries a non-empty code param; the request
        // path is not compared.
        return StrUtil.isNotEmpty(WebUtils.getCleanParam(request, codeParam));
    }


    @Override
    protected boolean onLoginSuccess(AuthenticationToken token, Subject subject, ServletRequest request, ServletResponse response) throws Exception {
        shiroAuthInterface.onLoginSuccess(String.valueOf(subject.getPrincipal()),getHost(request));
        WebUtils.redirectToSavedRequest(request, response, getSuccessUrl());
        // Returning false ends the filter chain because the response is already a redirect to the
        // saved request or the success URL.
        return false;
    }

    @Override
    protected boolean onLoginFailure(AuthenticationToken token, AuthenticationException e, ServletRequest request, ServletResponse response) {
        shiroAuthInterface.onLoginFailure(String.valueOf(token.getPrincipal()),getHost(request));
        return super.onLoginFailure(token, e, request, response);
    }





    private String getLoginUrl(HttpServletRequest http) {
        String url = getLoginUrl();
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
