/*
 * Variant of SimpleUserFilter for JSON clients: CORS preflight requests pass without checks, and a
 * denied request gets a JSON "NoLogin" failure instead of a redirect to the login page.
 */
package cn.welnera.web.components.shiro.simple.ajax;

import cn.welnera.web.components.shiro.simple.simple.SimpleUserFilter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.cors.CorsUtils;

/**
 * <p>
 * Shiro Filter：UserFilter
 * </p>
 */
public class AjaxUserFilter extends SimpleUserFilter {

    @Override
    protected boolean preHandle(ServletRequest request, ServletResponse response) throws Exception {
        return CorsUtils.isPreFlightRequest((HttpServletRequest) request) || super.preHandle(request, response);
    }

    @Override
    protected boolean onAccessDenied(final ServletRequest request, final ServletResponse response) throws Exception {
        // Reached when SimpleUserFilter finds no subject or no principal.
        return AjaxUtil.write(request, response, AjaxUtil.failed("NoLogin", "请登录"));
    }
}
