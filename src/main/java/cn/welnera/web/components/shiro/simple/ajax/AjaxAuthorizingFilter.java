/*
 * JSON login filter: requests that are not authenticated get a JSON "NoLogin" failure, while a
 * request to the login URL passes an optional one-time session captcha check and then Shiro's
 * username and password login. Credentials come from configurable request parameters, and the
 * client address from RequestUtil. Each login attempt is reported to the injected auth service as
 * success or failure, and failures are answered with JSON error codes rather than redirects. CORS
 * preflight requests skip the filter.
 */
package cn.welnera.web.components.shiro.simple.ajax;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.StrUtil;
import cn.welnera.common.RequestUtil;
import cn.welnera.web.components.shiro.ShiroAuthInterface;
import cn.welnera.web.components.shiro.ShiroConstant;
import cn.welnera.web.components.shiro.exception.CaptchaErrorException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.authc.AuthenticatingFilter;
import org.apache.shiro.web.util.WebUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.web.cors.CorsUtils;

/**
 * 认证拦截器
 */
public class AjaxAuthorizingFilter extends AuthenticatingFilter {
    private Logger logger = LoggerFactory.getLogger(AjaxAuthorizingFilter.class);

    @Autowired
    @Qualifier(ShiroConstant.SHIRO_AUTH_NAME)
    private ShiroAuthInterface shiroAuthInterface;

    /**
     * Captcha checking is on by default here, so login requests need a captcha stored in the
     * session unless this is turned off.
     */
    private boolean useCaptcha = true;

    private String captchaParam = "captcha";

    private String usernameParam = "username";

    private String passwordParam = "password";

    public AjaxAuthorizingFilter() {
    }

    public AjaxAuthorizingFilter(String loginUrl) {
        setLoginUrl(loginUrl);
    }

    @Override
    protected boolean preHandle(ServletRequest request, ServletResponse response) throws Exception {
        // Preflight requests carry no credentials, so they pass without any check; the
        // short-circuit means super.preHandle is not run for them.
        return CorsUtils.isPreFlightRequest((HttpServletRequest) request) || super.preHandle(request, response);
    }

    /**
     * 访问失败触发方法（用户未登录）
     */
    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
        if (!this.isLoginRequest(request, response)) {
            // Non-login requests are answered with a JSON "NoLogin" body instead of a redirect,
            // and the filter result is whatever AjaxUtil.write returns.
            return AjaxUtil.write(request, response, AjaxUtil.failed("NoLogin", "请登录"));
        }
        return this.executeLogin(request, response);
    }

    /**
     * 验证码校验->账号密码校验
     *
     * @param request
     * @param response
     * @return
     */
    @Override
    protected boolean executeLogin(ServletRequest request, ServletResponse response) throws Exception {
        // The remember-me flag is only logged; createToken below always builds the token with
        // false.
        logger.info("executeLogin,RememberMe:" + this.isRememberMe(request));
        // 判断验证码是否正确
        if (isUseCaptcha() && !verifyCactcha(request, response)) {
            // A captcha failure goes through onLoginFailure with a null token, so the service
            // still records the attempt and the client gets ERROR_TONKEY; Shiro's login is never
            // tried.
            return this.onLoginFailure(null, new CaptchaErrorException(), request, response);
        }
        // 账号密码验证
        return super.executeLogin(request, response);
    }

    @Override
    protected boolean onLoginSuccess(AuthenticationToken token, Subject subject, ServletRequest request, ServletResponse response) throws Exception {
        shiroAuthInterface.onLoginSuccess(getUsername(request), getHost(request));
        // Returning true lets the request continue to the login URL's own handler, which produces
        // the success response.
        return true;
    }

    @Override
    protected boolean onLoginFailure(AuthenticationToken token, AuthenticationException e, ServletRequest request, ServletResponse response) {
        // Runs for captcha errors as well as Shiro failures, with the username taken from the
        // request parameter, which may be null.
        shiroAuthInterface.onLoginFailure(getUsername(request), getHost(request));
        if (logger.isTraceEnabled()) {
            // The exception is logged, at error level, only when trace logging is enabled.
            logger.error(e.getMessage(), e);
        }
        // Known failure types map to fixed codes; any other exception is passed whole to
        // AjaxUtil.failed.
        if (e instanceof CaptchaErrorException) {
            return AjaxUtil.write(request, response, AjaxUtil.failed("ERROR_TONKEY", "验证码错误"));
        } else if (e instanceof UnknownAccountException) {
            return AjaxUtil.write(request, response, AjaxUtil.failed("ERROR_ACCOUNT", "账号错误"));
        } else if (e instanceof IncorrectCredentialsException) {
            return AjaxUtil.write(request, response, AjaxUtil.failed("ERROR_PASSWROD", "密码错误"));
        } else {
            return AjaxUtil.write(request, response, AjaxUtil.failed(e));
        }
    }

    public boolean isUseCaptcha() {
        return useCaptcha;
    }

    public void setUseCaptcha(boolean useCaptcha) {
        this.useCaptcha = useCaptcha;
    }

    public String getCaptchaParam() {
        return captchaParam;
    }

    public void setCaptchaParam(String captchaParam) {
        this.captchaParam = captchaParam;
    }

    public String getUsernameParam() {
        return usernameParam;
    }

    public void setUsernameParam(String usernameParam) {
        this.usernameParam = usernameParam;
    }

    public String getPasswordParam() {
        return passwordParam;
    }

    public void setPasswordParam(String passwordParam) {
        this.passwordParam = passwordParam;
    }

    @Override
    protected String getHost(ServletRequest request) {
        // The client address from RequestUtil also becomes the host inside the login token.
        return RequestUtil.getRemoteAddr((HttpServletRequest) request);
    }

    /**
     * 获取验证码
     */
    protected String getCaptcha(ServletRequest request) {
        // getCleanParam trims the value and returns null for a blank one, so a blank captcha
        // becomes null and never matches.
        return WebUtils.getCleanParam(request, getCaptchaParam());
    }

    /**
     * 获取用户名
     */
    protected String getUsername(ServletRequest request) {
        return WebUtils.getCleanParam(request, getUsernameParam());
    }

    /**
     * 获取密码
     */
    protected String getPassword(ServletRequest request) {
        return WebUtils.getCleanParam(request, getPasswordParam());
    }

    /**
     * 取出会话中的验证码，取出后即失效
     */
    protected String getCaptcha(ServletRequest request, ServletResponse response) {
        Subject subject = getSubject(request, response);
        if (subject == null) {
            return null;
        } else {
            Session session = subject.getSession(false);
            // getSession(false) avoids creating a session, and removeAttribute makes the captcha
            // single-use: it is consumed whether the input was right or wrong, so a retry needs a
            // new captcha.
            return session == null ? null : Convert.toStr(session.removeAttribute(this.getCaptchaParam()));
        }
    }

    protected boolean verifyCactcha(ServletRequest request, ServletResponse response) {
        String sessionCaptcha = getCaptcha(request, response);
        String inputCaptcha = getCaptcha(request);
        logger.debug("验证码：{}/{}", inputCaptcha, sessionCaptcha);
        // A missing session captcha always fails, even when the input is also null; otherwise the
        // comparison ignores case, so "aB3x" matches "AB3X".
        return sessionCaptcha != null && StrUtil.equalsIgnoreCase(inputCaptcha, sessionCaptcha);
    }

    /**
     * 创建登录令牌
     */
    @Override
    protected AuthenticationToken createToken(ServletRequest request, ServletResponse resp) throws Exception {
        // Remember-me is fixed to false here.
        return createToken(getUsername(request), getPassword(request), false, getHost(request));
    }
}
