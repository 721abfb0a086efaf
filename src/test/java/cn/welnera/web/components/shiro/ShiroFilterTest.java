/*
 * Builds a Shiro filter chain through SimpleShiroFilterFactoryBean and drives it with mock
 * requests. It checks form login, Ajax login, logout, the attributes stored in the session,
 * permission checks, and realm caching under a Spring or a Redis cache manager. Auth is a stub
 * that knows one user, alice with password pw, records each login outcome with the client host,
 * and exposes its permission set so tests can change it. Each test opens a fresh context with the
 * chosen cache configuration. call sends one request with the shared session and a forwarded-for
 * header and reports whether it reached the end of the chain.
 */
package cn.welnera.web.components.shiro;

import static org.junit.jupiter.api.Assertions.*;

import cn.hutool.crypto.SecureUtil;
import cn.welnera.web.components.shiro.cache.redis.RedisCacheManage;
import cn.welnera.web.components.shiro.cache.spring.SpringCacheManage;
import cn.welnera.web.components.shiro.simple.SimpleAuthorizingRealm;
import cn.welnera.web.components.shiro.simple.ajax.AjaxAuthorizingFilter;
import cn.welnera.web.components.shiro.simple.ajax.AjaxUserFilter;
import cn.welnera.web.components.shiro.simple.simple.SimpleAuthorizingFilter;
import cn.welnera.web.components.shiro.simple.simple.SimpleLogoutFilter;
import cn.welnera.web.components.shiro.simple.simple.SimpleUserFilter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.util.*;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.cache.CacheManager;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.apache.shiro.web.servlet.AbstractShiroFilter;
import org.apache.shiro.web.servlet.AdviceFilter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.cache.concurrent.ConcurrentMapCacheManager;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.*;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.mock.web.*;

class ShiroFilterTest {
    /**
     * login returns the MD5 of pw only for alice and null for any other name, and the filters
     * report null as an account error. Every user gets role admin and the same mutable perms set.
     */
    static class Auth implements ShiroAuthInterface {
        Set<String> perms = new HashSet<>(Collections.singleton("doc:read"));
        List<String> calls = new ArrayList<>();
        public String login(String u) { return "alice".equals(u) ? SecureUtil.md5("pw") : null; }
        public Collection<String> getRoles(String u) { return Collections.singleton("admin"); }
        public Collection<String> getResources(String u) { return perms; }
        /**
         * Each callback appends one line, so calls lists login outcomes in order, each with the
         * host the filters took from the request.
         */
        public void onLoginSuccess(String u, String h) { calls.add("ok " + u + "@" + h); }
        public void onLoginFailure(String u, String h) { calls.add("fail " + u + "@" + h); }
        public Object getUser(Object id) { return "user:" + id; }
        public Object getRole(Object id) { return "role:" + id; }
    }

    // 不是 Spring bean：只经 SimpleShiroFilterFactoryBean 得到上下文并初始化
    static class Probe extends AdviceFilter implements ApplicationContextAware, InitializingBean {
        ApplicationContext ctx;
        boolean init;
        public void setApplicationContext(ApplicationContext c) { ctx = c; }
        public void afterPropertiesSet() { init = true; }
        /**
         * The request continues only if afterPropertiesSet ran, and the injected context is stored
         * in a request attribute. One request thus shows both injection and initialization.
         */
        protected boolean preHandle(ServletRequest r, ServletResponse s) { r.setAttribute("probe", ctx); return init; }
    }

    @Configuration
    static class Config {
        @Bean(ShiroConstant.SHIRO_AUTH_NAME) Auth auth() { return new Auth(); }
        @Bean SimpleAuthorizingRealm realm(CacheManager caches) {
            SimpleAuthorizingRealm r = new SimpleAuthorizingRealm(caches);
            r.setName("h-shiro-" + System.nanoTime()); // Redis 键前缀各次不同
            return r;
        }
        @Bean SimpleAuthorizingFilter form() { return new SimpleAuthorizingFilter(); }
        @Bean SimpleUserFilter home() { return new SimpleUserFilter(); }
        @Bean SimpleLogoutFilter out() { return new SimpleLogoutFilter(); }
        /**
         * The same path is given here and as the /api/login chain below.
         */
        @Bean AjaxAuthorizingFilter ajaxLogin() { return new AjaxAuthorizingFilter("/api/login"); }
        @Bean AjaxUserFilter ajaxUser() { return new AjaxUserFilter(); }
        @Bean SimpleShiroFilterFactoryBean shiroFilter(SimpleAuthorizingRealm realm) {
            SimpleShiroFilterFactoryBean f = new SimpleShiroFilterFactoryBean();
            f.setSecurityManager(new DefaultWebSecurityManager(realm));
            f.setLoginUrl("/login");
            f.addFilter("form", form());
            f.addFilter("home", home());
            f.addFilter("out", out());
            f.addFilter("ajaxLogin", ajaxLogin());
            f.addFilter("ajaxUser", ajaxUser());
            f.addFilterChain("/login", "form");
            f.addFilterChain("/home", "home");
            f.addFilterChain("/logout", "out");
            f.addFilterChain("/api/login", "ajaxLogin");
            f.addFilterChain("/api/perm", "ajaxUser, perms[doc:read]");
            f.addFilterChain("/api/**", "ajaxUser");
            // Probe is passed as an object rather than a bean, so the factory bean itself has to
            // supply the context and run its initialization.
            f.addFilterChain("/probe", "probe", new Probe());
            return f;
        }
    }

    /**
     * SpringCaches and RedisCaches are the extra configuration classes given to open. Each
     * supplies the CacheManager that the realm is built with.
     */
    static class SpringCaches {
        @Bean CacheManager caches() { return new SpringCacheManage(new ConcurrentMapCacheManager()); }
    }

    static class RedisCaches {
        @Bean LettuceConnectionFactory redis() {
            return new LettuceConnectionFactory(System.getProperty("redis.host", "localhost"), Integer.getInteger("redis.port", 6379));
        }
        @Bean CacheManager caches(LettuceConnectionFactory redis) {
            RedisCacheManage m = new RedisCacheManage();
            m.setConnectionFactory(redis);
            m.setTimeout(Duration.ofMinutes(1));
            return m;
        }
    }

    AnnotationConfigApplicationContext ctx;
    AbstractShiroFilter filter;
    Auth auth;
    MockHttpSession s;
    MockHttpServletRequest rq;
    MockHttpServletResponse rs;

    void open(Class<?> caches) {
        // Closes any previous context first, so every open starts with a new realm, new filters, a
        // new cache and a new session object.
        close();
        ctx = new AnnotationConfigApplicationContext(Config.class, caches);
        filter = ctx.getBean(AbstractShiroFilter.class);
        auth = ctx.getBean(Auth.class);
        s = new MockHttpSession();
    }

    @AfterEach
    void close() {
        if (ctx != null) ctx.close();
    }

    /** 返回请求是否穿过过滤器到达链尾 */
    boolean call(String method, String uri, String... p) throws Exception {
        rq = new MockHttpServletRequest(method, uri);
        // The servlet path is set to the URI as well, so the chain lookup sees the same path
        // whichever request field it reads.
        rq.setServletPath(uri);
        rq.setSession(s);
        rq.addHeader("X-Forwarded-For", "10.0.0.9, 10.0.0.1");
        // p holds name/value pairs, so an odd number of strings would index past the end of the
        // array.
        for (int i = 0; i < p.length; i += 2) rq.addParameter(p[i], p[i + 1]);
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(rq, rs = new MockHttpServletResponse(), chain);
        // MockFilterChain keeps a request only when doFilter reached it, so a non-null request
        // means no filter stopped the call.
        return chain.getRequest() != null;
    }

    boolean login(String uri, String user, String pw, String captcha) throws Exception {
        s.setAttribute("captcha", "abcd"); // 每次登录前给出新的验证码
        return call("POST", uri, "username", user, "password", pw, "captcha", captcha);
    }

    void failed(String code) throws Exception {
        // Parses the JSON that an Ajax filter wrote to the last response.
        JSONObject j = JSON.parseObject(rs.getContentAsString());
        assertEquals(false, j.get("success"));
        assertEquals(code, j.get("code"));
    }

    @Test
    void formLogin() throws Exception {
        open(SpringCaches.class);
        // Each case lists user, password, captcha and expected message. The captcha check is on
        // only when the case gives a captcha, so the first two cases fail on the account and the
        // password alone.
        String[][] cases = {{"bob", "pw", "", "账号错误"}, {"alice", "x", "", "密码错误"}, {"alice", "pw", "x", "验证码错误"}};
        for (String[] c : cases) {
            ctx.getBean(SimpleAuthorizingFilter.class).setUseCaptcha(!c[2].isEmpty());
            login("/login", c[0], c[1], c[2]);
            assertEquals(false, rq.getAttribute("success"));
            assertEquals(c[3], rq.getAttribute("message"));
        }
        // ABCD matches the session's abcd, so the comparison ignores case. A successful form login
        // redirects to / and does not continue the chain.
        assertFalse(login("/login", "alice", "pw", "ABCD"));
        assertEquals("/", rs.getRedirectedUrl());
        // The captcha failure still calls onLoginFailure for alice. All four entries use the first
        // forwarded address.
        assertEquals(Arrays.asList("fail bob@10.0.0.9", "fail alice@10.0.0.9", "fail alice@10.0.0.9", "ok alice@10.0.0.9"), auth.calls);

        // Once logged in, /home passes and stores the objects from getUser and getRole in the
        // session.
        assertTrue(call("GET", "/home"));
        assertEquals("user:alice", s.getAttribute(ShiroConstant.LOGIN_USER));
        assertEquals("role:alice", s.getAttribute(ShiroConstant.LOGIN_ROLE));
        // Logout stops the chain and invalidates the session, so /home then redirects to the login
        // URL.
        assertFalse(call("GET", "/logout"));
        assertTrue(s.isInvalid());
        assertFalse(call("GET", "/home"));
        assertEquals("/login", rs.getRedirectedUrl());
        // The third case left the captcha check on. Without a session there is no stored captcha,
        // so even correct credentials fail on the captcha.
        s = null; // 没有会话，也没有验证码
        call("POST", "/login", "username", "alice", "password", "pw");
        assertEquals("验证码错误", rq.getAttribute("message"));
    }

    @Test
    void ajaxLogin() throws Exception {
        open(SpringCaches.class);
        // An Ajax request without a login gets a NoLogin JSON error instead of a redirect.
        assertFalse(call("GET", "/api/data"));
        failed("NoLogin");
        // A CORS preflight OPTIONS request passes ajaxUser without a login.
        rq = new MockHttpServletRequest("OPTIONS", "/api/data");
        rq.setServletPath("/api/data");
        rq.addHeader("Origin", "http://other.example");
        rq.addHeader("Access-Control-Request-Method", "POST");
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(rq, new MockHttpServletResponse(), chain);
        assertNotNull(chain.getRequest());

        // Each failure comes back as JSON with its own code: one for the captcha, one for the
        // account, one for the password.
        assertFalse(login("/api/login", "alice", "pw", "x"));
        failed("ERROR_TONKEY");
        assertFalse(login("/api/login", "bob", "pw", "abcd"));
        failed("ERROR_ACCOUNT");
        assertFalse(login("/api/login", "alice", "x", "abcd"));
        failed("ERROR_PASSWROD");
        // 验证码只能用一次；会话里没有验证码时，"null" 也不能通过
        for (String captcha : new String[]{"abcd", "null"}) {
            // These calls bypass login(), so no new captcha is put in the session before them.
            assertFalse(call("POST", "/api/login", "username", "alice", "password", "pw", "captcha", captcha));
            failed("ERROR_TONKEY");
        }
        assertTrue(login("/api/login", "alice", "pw", "abcd"));
        assertTrue(call("GET", "/api/data"));
        // Five failed attempts, including the two captcha rejections, come first, so the success
        // is entry 5.
        assertEquals("ok alice@10.0.0.9", auth.calls.get(5));
    }

    @Test
    void realmCaches() throws Exception {
        for (Class<?> caches : new Class<?>[]{SpringCaches.class, RedisCaches.class}) {
            open(caches);
            assertTrue(login("/api/login", "alice", "pw", "abcd"));
            // The first check loads doc:read into the realm's authorization cache.
            assertTrue(call("GET", "/api/perm"));
            // perms is emptied without touching the cache, so the next check still passes from the
            // cached authorization.
            auth.perms.clear();
            assertTrue(call("GET", "/api/perm"), "cached in " + caches);
            // Clearing alice's cached entry makes the next check load the now empty set. It fails
            // with status 401 from the Ajax chain.
            ctx.getBean(ShiroRealmInterface.class).clearAuthorizationInfo("alice");
            assertFalse(call("GET", "/api/perm"));
            assertEquals(401, rs.getStatus());
        }
    }

    @Test
    void factoryBeanInjectsAndInitsFilters() throws Exception {
        open(SpringCaches.class);
        // The probe chain passes only if the factory initialized the filter. The attribute shows
        // it received this exact context.
        assertTrue(call("GET", "/probe"));
        assertSame(ctx, rq.getAttribute("probe"));
    }
}
