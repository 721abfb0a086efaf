/*
 * Logout filter that only adds a debug log line before handing over to Shiro's LogoutFilter.
 */
package cn.welnera.web.components.shiro.simple.simple;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.web.filter.authc.LogoutFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Shiro Filter：LogoutFilter
 * </p>
 */
public class SimpleLogoutFilter extends LogoutFilter {
    private Logger logger = LoggerFactory.getLogger(SimpleLogoutFilter.class);

    @Override
    protected boolean preHandle(ServletRequest request, ServletResponse response) throws Exception {
        logger.debug("用户退出登录");
        // The parent logs the subject out, redirects, and returns false, which stops the chain.
        return super.preHandle(request, response);
    }
}
