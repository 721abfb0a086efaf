/*
 * Shiro's standard logout filter under an OAuth2-specific name, with no changes.
 */
package cn.welnera.web.components.shiro.oauth2.filter;

import org.apache.shiro.web.filter.authc.LogoutFilter;

public class Oauth2LogoutFilter extends LogoutFilter {

}
