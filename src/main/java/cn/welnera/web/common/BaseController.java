/*
 * Base for Spring MVC controllers that turns short names into view names under a fixed template
 * directory, builds redirect and forward view strings, and wraps HttpSession access. The directory
 * prefix is set once in the constructor and read by returnUrl. The session helpers build on one
 * another: typed reads go through the HttpSession overload of getAttribute, and lazy creation goes
 * through useSession.
 */
package cn.welnera.web.common;

import cn.hutool.core.util.StrUtil;

import java.util.function.Function;
import java.util.function.Supplier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ApplicationObjectSupport;

public class BaseController extends ApplicationObjectSupport {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());
    protected String _baseTemplateUrl = "";

    protected BaseController() {
        // 默认的JSPX相对路径
    }

    /**
     * baseTemplateUrl must be non-null, since endsWith is called on it. A trailing slash is added
     * only once, so "admin/user" and "admin/user/" both become "admin/user/".
     */
    protected BaseController(String baseTemplateUrl) {
        // 配置JSPX相对路径
        if (!baseTemplateUrl.endsWith("/")) {
            _baseTemplateUrl = baseTemplateUrl + "/";
        } else {
            _baseTemplateUrl = baseTemplateUrl;
        }
    }

    /**
     * With prefix "admin/user/", returnUrl("list") gives "admin/user/list", and a null or empty
     * url falls back to "admin/user/index". With the no-arg constructor the prefix is empty, so
     * names pass through unchanged.
     */
    protected final String returnUrl(String url) {
        if (StrUtil.isEmpty(url)) {
            return _baseTemplateUrl + "index";
        } else {
            return _baseTemplateUrl + url;
        }
    }

    protected final String redirectUrl(String url) {
        // The suffix is appended only when ".jspx" appears nowhere in url, so "login" becomes
        // "redirect:login.jspx" while "a.jspx?x=1" is kept as is. A null url throws
        // NullPointerException.
        if (url.lastIndexOf(".jspx") != -1) {
            return "redirect:" + url;
        } else {
            return "redirect:" + url + ".jspx";
        }
    }

    protected final String forwardUrl(String url) {
        return "forward:" + url;
    }

    protected final HttpSession getSession(HttpServletRequest request) {
        return getSession(request, true);
    }

    protected final HttpSession getSession(HttpServletRequest request, boolean create) {
        return request.getSession(create);
    }

    protected final <R> R useSession(HttpServletRequest request, Function<HttpSession, R> function) {
        return function.apply(this.getSession(request));
    }

    protected final Object getAttribute(HttpServletRequest request, String name) {
        // Passing false avoids creating a session just to read from it.
        HttpSession session = this.getSession(request, false);
        if (session != null) {
            return session.getAttribute(name);
        } else {
            return null;
        }
    }

    protected final <T> T getAttribute(HttpServletRequest request, String name, Class<T> clazz) {
        return getAttribute(this.getSession(request, false), name, clazz);
    }

    protected final <T> T getAttribute(HttpSession session, String name, Class<T> clazz) {
        // 找不到session或者没有该属性
        if (session == null) {
            return null;
        }
        Object obj = session.getAttribute(name);
        if (obj == null) {
            return null;
        }
        // A String request accepts any stored type through String.valueOf, so a stored Integer 5
        // reads as "5". For other types a mismatch returns null instead of throwing
        // ClassCastException.
        if (clazz == String.class) {
            return (T) String.valueOf(obj);
        } else if (clazz.isAssignableFrom(obj.getClass())) {
            return (T) obj;
        } else {
            return null;
        }
    }

    protected final <T> T getAttribute(HttpServletRequest request, String name, Class<T> clazz, Supplier<T> supplier) {
        return this.useSession(request, (session) -> {
            // 找不到session时返回空，没有该属性时由supplier生成并存入session
            if (session == null) {
                return null;
            }
            // useSession gets the session with create set to true, so this path may start a
            // session. A stored value of the wrong type reads as null here, so the supplier's
            // value then overwrites it. A null from the supplier is not stored, so the supplier
            // runs again on the next call.
            T obj = this.getAttribute(session, name, clazz);
            if (obj == null) {
                obj = supplier.get();
                if (obj != null) {
                    session.setAttribute(name, obj);
                }
            }
            return obj;
        });
    }

    protected final <T> T setAttribute(HttpServletRequest request, String name, T value) {
        // This creates a session when none exists. A null value removes the attribute, and the
        // method then returns null.
        HttpSession session = getSession(request);
        if (session != null && value == null) {
            session.removeAttribute(name);
        } else if (session != null && value != null) {
            session.setAttribute(name, value);
        } else {
            return null;
        }
        return value;
    }
}
