/*
 * String constants shared as keys. LOGIN_USER, LOGIN_ROLE and OAUTH2_STATE are keys, and
 * SHIRO_AUTH_NAME repeats the fully qualified name of ShiroAuthInterface.
 */
package cn.welnera.web.components.shiro;

public class ShiroConstant {
    public static final String LOGIN_USER = "SESSION_USER";
    public static final String LOGIN_ROLE = "SESSION_ROLE";
    public static final String SHIRO_AUTH_NAME = "cn.welnera.web.components.shiro.ShiroAuthInterface";
    public static final String OAUTH2_STATE = "SESSION_OAUTH2_STATE";

}
