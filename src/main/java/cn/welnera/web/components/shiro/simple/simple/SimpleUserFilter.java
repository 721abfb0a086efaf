/*
 * User filter that admits the login URL and any subject with a principal, whether authenticated or
 * remembered. On each admitted request it makes sure the session holds the current user and role
 * objects, loaded from the injected auth service. Subclasses change only how a denied request is
 * answered.
 */
package cn.welnera.web.components.shiro.simple.simple;

import cn.welnera.web.components.shiro.ShiroAuthInterface;
import cn.welnera.web.components.shiro.ShiroConstant;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.authc.UserFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * <p>
 * Shiro Filter：UserFilter
 * </p>
 */
public class SimpleUserFilter extends UserFilter {
    private Logger logger = LoggerFactory.getLogger(SimpleUserFilter.class);

    @Autowired
    @Qualifier(ShiroConstant.SHIRO_AUTH_NAME)
    private ShiroAuthInterface shiroAuthInterface;

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        logger.debug(((HttpServletRequest) request).getRequestURI());
        // The login URL is always allowed, so unauthenticated users can still reach it.
        if (this.isLoginRequest(request, response)) {
            return true;
        } else {
            Subject subject = getSubject(request, response);
            if (subject == null) {
                return false;
            }

            Object principal = subject.getPrincipal();
            if (principal == null) {
                return false;
            }

            // getSession() creates a session when none exists, for example when a remembered
            // principal arrives with no session.
            Session session = subject.getSession();
            Object sessionUser = session.getAttribute(ShiroConstant.LOGIN_USER);
            Object sessionRole = session.getAttribute(ShiroConstant.LOGIN_ROLE);
            // If either value is missing, both are reloaded by principal, which keeps user and
            // role consistent with each other.
            if (sessionUser == null || sessionRole == null) {
                session.setAttribute(ShiroConstant.LOGIN_USER, shiroAuthInterface.getUser(principal));
                session.setAttribute(ShiroConstant.LOGIN_ROLE, shiroAuthInterface.getRole(principal));
            }
            return true;
        }

    }
}
