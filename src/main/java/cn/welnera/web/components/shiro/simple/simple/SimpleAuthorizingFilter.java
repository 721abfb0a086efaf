/*
 * Form-login filter for page-based clients, built on Shiro's FormAuthenticationFilter. A logged-in
 * user who opens the login URL is redirected to the success URL. Other denied requests follow the
 * parent's flow, where a login submission runs an optional one-time session captcha check and then
 * the username and password login. Each attempt is reported to the injected auth service, and
 * failures leave success, message and exception attributes on the request for the login page to
 * render.
 */
package cn.welnera.web.components.shiro.simple.simple;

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
import org.apache.shiro.web.filter.authc.FormAuthenticationFilter;
import org.apache.shiro.web.util.WebUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * 认证拦截器
 */
public class SimpleAuthorizingFilter extends FormAuthenticationFilter {
    private Logger logger = LoggerFactory.getLogger(SimpleAuthorizingFilter.class);

    @Autowired
    @Qualifier(ShiroConstant.SHIRO_AUTH_NAME)
    private ShiroAuthInterface shiroAuthInterface;

    /**
     * Off by default here, unlike the JSON variant.
     */
    private boolean useCaptcha = false;

    private String captchaParam = "captcha";

    @Override
    public boolean onPreHandle(ServletRequest request, ServletResponse response, Object mappedValue) throws Exception {
        logger.debug("onPreHandle");
        if (this.isAccessAllowed(request, response, mappedValue)) {
            // When access is allowed and the request is for the login URL, the user is sent to the
            // success URL, and returning false stops the chain so the login page is not shown
            // again.
            if (isLoginRequest(request, response)) {
                WebUtils.issueRedirect(request, response, getSuccessUrl());
                return false;
            }
            return true;
        } else {
            // The parent decides: a login submission goes to executeLogin, and any other request
            // is saved and redirected to the login URL.
            return this.onAccessDenied(request, response, mappedValue);
        }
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
        logger.info("executeLogin,RememberMe:" + this.isRememberMe(request));
        // 判断验证码是否正确
        if (isUseCaptcha() && !verifyCactcha(request, response)) {
            // A captcha error is routed through onLoginFailure with a null token, so the service
            // records the attempt and the failure attributes are set.
            return this.onLoginFailure(null, new CaptchaErrorException(), request, response);
        }
        // 账号密码验证
        return super.executeLogin(request, response);
    }

    @Override
    protected boolean onLoginSuccess(AuthenticationToken token, Subject subject, ServletRequest request, ServletResponse response) throws Exception {
        shiroAuthInterface.onLoginSuccess(getUsername(request), getHost(request));
        // The service is notified before the parent redirects to the saved request or the success
        // URL; the parent returns false, which ends the chain.
        return super.onLoginSuccess(token, subject, request, response);
    }

    @Override
    protected boolean onLoginFailure(AuthenticationToken token, AuthenticationException e, ServletRequest request, ServletResponse response) {
        shiroAuthInterface.onLoginFailure(getUsername(request), getHost(request));
        // The parent calls setFailureAttribute below and returns true, so the request goes on to
        // the login page, which reads those attributes.
        return super.onLoginFailure(token, e, request, response);
    }

    /**
     * 这些变量表单无法获取，需要request.setAttribute出来
     */
    @Override
    protected void setFailureAttribute(ServletRequest request, AuthenticationException e) {
        // Every branch sets success to false and a message, and stores the exception object itself
        // under the failure key, not its class name as the parent does.
        if (e instanceof CaptchaErrorException) {
            request.setAttribute("success", false);
            request.setAttribute("message", "验证码错误");
            request.setAttribute(getFailureKeyAttribute(), e);
        } else if (e instanceof UnknownAccountException) {
            request.setAttribute("success", false);
            request.setAttribute("message", "账号错误");
            request.setAttribute(getFailureKeyAttribute(), e);
        } else if (e instanceof IncorrectCredentialsException) {
            request.setAttribute("success", false);
            request.setAttribute("message", "密码错误");
            request.setAttribute(getFailureKeyAttribute(), e);
        } else {
            request.setAttribute("success", false);
            request.setAttribute("message", "未知错误");
            request.setAttribute(getFailureKeyAttribute(), e);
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

    @Override
    protected String getHost(ServletRequest request) {
        return RequestUtil.getRemoteAddr((HttpServletRequest) request);
    }

    /**
     * 获取验证码
     */
    protected String getCaptcha(ServletRequest request) {
        // Reads the raw parameter without trimming, so leading or trailing spaces make the
        // comparison fail.
        return request.getParameter(getCaptchaParam());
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
            // Same single-use rule as the JSON filter: the session captcha is removed on the first
            // read, and no session is created.
            return session == null ? null : Convert.toStr(session.removeAttribute(this.getCaptchaParam()));
        }
    }

    private boolean verifyCactcha(ServletRequest request, ServletResponse response) {
        // Both reads always run, and the session captcha is consumed even when the input is
        // missing.
        String inputCaptcha = getCaptcha(request);
        String sessionCaptcha = getCaptcha(request, response);
        logger.debug("验证码：{}/{}", inputCaptcha, sessionCaptcha);
        // A missing session captcha always fails; otherwise case is ignored.
        return sessionCaptcha != null && StrUtil.equalsIgnoreCase(inputCaptcha, sessionCaptcha);
    }


}
