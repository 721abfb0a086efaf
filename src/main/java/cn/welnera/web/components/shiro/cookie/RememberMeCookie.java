/*
 * Preconfigured Shiro remember-me cookie; the no-argument form names it rememberMe and keeps it
 * for 30 days.
 */
package cn.welnera.web.components.shiro.cookie;

import org.apache.shiro.web.servlet.Cookie;
import org.apache.shiro.web.servlet.SimpleCookie;

public class RememberMeCookie extends SimpleCookie {
    public RememberMeCookie() {
        super.setName("rememberMe");
        // 30 * 24 * 60 * 60 = 2,592,000 seconds; the other constructors do not set a max age.
        super.setMaxAge(30 * 24 * 60 * 60);
    }

    public RememberMeCookie(String name) {
        super(name);
    }

    public RememberMeCookie(Cookie cookie) {
        super(cookie);
    }

}
