/*
 * Shiro cookie carrying the session id; the no-argument form names it token, while the other
 * constructors take a name or copy another cookie.
 */
package cn.welnera.web.components.shiro.cookie;

import org.apache.shiro.web.servlet.Cookie;
import org.apache.shiro.web.servlet.SimpleCookie;

public class SessionIdCookie extends SimpleCookie {
    public SessionIdCookie() {
        super.setName("token");
    }

    public SessionIdCookie(String name) {
        super(name);
    }

    public SessionIdCookie(Cookie cookie) {
        super(cookie);
    }

}
