/*
 * Tests a Shiro OAuth2 login against a local WeChat-style server. start() launches WeixinServer on
 * a free port and publishes its address as the weixin.url property before the context refreshes,
 * so the client bean builds its authorize and token URLs from it. It then takes the shiroFilter
 * bean and initialises it. get() runs one mock request through that filter, and the chain lambda
 * fills seen only when a request gets through. A login takes three steps: an anonymous request is
 * redirected to the authorize URL with a state, follow() gets the callback URL with code and state
 * back from the server, and opening that URL in the same session logs the user in. The server,
 * context, filter and calls list are static and shared by both tests, which read only the last
 * entry of calls.
 */
package cn.welnera.web.components.shiro.oauth2;

import static org.junit.jupiter.api.Assertions.*;

import cn.welnera.oauth2.Oauth2Client;
import cn.welnera.web.components.shiro.ShiroAuthInterface;
import cn.welnera.web.components.shiro.ShiroConstant;
import cn.welnera.web.components.shiro.SimpleShiroFilterFactoryBean;
import cn.welnera.web.components.shiro.oauth2.filter.Oauth2AuthorizingFilter;
import cn.welnera.web.components.shiro.oauth2.filter.Oauth2LogoutFilter;
import cn.welnera.web.components.shiro.oauth2.filter.Oauth2UserFilter;
import cn.welnera.web.components.shiro.oauth2.weixin.WeixinPrincipalGetter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.*;
import javax.servlet.Filter;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.junit.jupiter.api.*;
import org.springframework.context.annotation.*;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.mock.web.*;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import weixin.WeixinServer;

class Oauth2LoginTest {
    static WeixinServer wx;
    static AnnotationConfigApplicationContext ctx;
    static Filter shiro;
    /**
     * Filled by the onLoginSuccess and onLoginFailure callbacks below as "ok <user>" or "fail
     * <user>".
     */
    static final List<String> calls = new ArrayList<>();
    /**
     * Set by the filter chain in get() and reset to null before each request, so null means the
     * request never reached the chain.
     */
    String seen;

    @Configuration
    static class Config {
        @Bean(name = ShiroConstant.SHIRO_AUTH_NAME)
        ShiroAuthInterface auth() {
            return new ShiroAuthInterface() {
                // login maps the openid to itself, so both the principal and the callback entries
                // carry the openid. Every user has role buyer and resource order:view, which the
                // chain checks with hasRole and isPermitted.
                public String login(String u) { return u; }
                public Collection<String> getRoles(String u) { return Collections.singleton("buyer"); }
                public Collection<String> getResources(String u) { return Collections.singleton("order:view"); }
                public void onLoginSuccess(String u, String host) { calls.add("ok " + u); }
                public void onLoginFailure(String u, String host) { calls.add("fail " + u); }
                public Object getUser(Object id) { return null; }
                public Object getRole(Object id) { return null; }
            };
        }

        @Bean
        Oauth2Client client(Environment env) {
            // Comes from the property source that start() adds before refresh. Without it both
            // URLs would begin with "null".
            String url = env.getProperty("weixin.url");
            Oauth2Client c = new Oauth2Client("wx-app", "wx-secret");
            c.setAuthorizeUrl(url + "/connect/oauth2/authorize");
            c.setAccessTokenUrl(url + "/sns/oauth2/access_token");
            return c;
        }

        @Bean
        Oauth2AuthorizingRealm realm(Oauth2Client c) {
            Oauth2AuthorizingRealm r = new Oauth2AuthorizingRealm();
            r.setOauth2Client(c);
            r.setPrincipalGetter(new WeixinPrincipalGetter());
            return r;
        }

        @Bean
        Oauth2AuthorizingFilter oauth2Login(Oauth2Client c) {
            Oauth2AuthorizingFilter f = new Oauth2AuthorizingFilter();
            // /login is also the callback path. /home is used when no saved request exists, and
            // /fail receives the error parameters, as the second test shows.
            f.setLoginUrl("/login");
            f.setSuccessUrl("/home");
            f.setFailureUrl("/fail");
            f.setOauth2Client(c);
            return f;
        }

        @Bean
        SimpleShiroFilterFactoryBean shiroFilter(Oauth2AuthorizingRealm realm, Oauth2AuthorizingFilter login, Oauth2Client c) {
            SimpleShiroFilterFactoryBean f = new SimpleShiroFilterFactoryBean();
            f.setSecurityManager(new DefaultWebSecurityManager(realm));
            f.addFilterChain("/login", "oauth2Login", login);
            f.addFilterChain("/logout", "oauth2Logout", new Oauth2LogoutFilter());
            Oauth2UserFilter user = new Oauth2UserFilter();
            // With the login URL and client set, an unauthenticated request to any other path is
            // redirected to the authorize URL.
            user.setLoginUrl("/login");
            user.setOauth2Request(c);
            f.addFilterChain("/**", "oauth2User", user);
            return f;
        }
    }

    @BeforeAll
    static void start() throws Exception {
        wx = new WeixinServer("wx-app", "wx-secret", 0);
        ctx = new AnnotationConfigApplicationContext();
        // addFirst gives this source priority. It is added before register and refresh, so the
        // client bean method already sees weixin.url.
        ctx.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test",
                Collections.singletonMap("weixin.url", "http://127.0.0.1:" + wx.getPort())));
        ctx.register(Config.class);
        ctx.refresh();
        shiro = ctx.getBean("shiroFilter", Filter.class);
        // The filter has to be initialised once before doFilter is called.
        shiro.init(new MockFilterConfig());
    }

    @AfterAll
    static void stop() {
        ctx.close();
        wx.close();
    }

    MockHttpServletResponse get(MockHttpSession s, String url) throws Exception {
        MockHttpServletRequest rq = MockMvcRequestBuilders.get(URI.create(url)).session(s).header("Host", "shop.test")
                .buildRequest(new MockServletContext());
        MockHttpServletResponse rs = new MockHttpServletResponse();
        seen = null;
        shiro.doFilter(rq, rs, (a, b) -> {
            Subject u = SecurityUtils.getSubject();
            // For a logged-in user this gives, for example, "openid-alice true true 7200", where
            // 7200 is the stub's expires_in.
            seen = u.getPrincipal() + " " + u.hasRole("buyer") + " " + u.isPermitted("order:view")
                    + " " + ((Oauth2PrincipalCollection) u.getPrincipals()).getExpiresIn();
        });
        return rs;
    }

    /** the browser following the authorize redirect on the stub: where it is sent back to */
    static String follow(String authorizeUrl) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(authorizeUrl).openConnection();
        // Redirects are off so the Location header can be read here, rather than having the
        // connection try to open shop.test.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    String authorizePrefix() {
        return "http://127.0.0.1:" + wx.getPort() + "/connect/oauth2/authorize?appid=wx-app"
                + "&redirect_uri=http%3A%2F%2Fshop.test%2Flogin&response_type=code&scope=snsapi_userinfo&state=";
    }

    String state(String authorize) {
        assertTrue(authorize.startsWith(authorizePrefix()), authorize);
        // Asserts the prefix, then returns the rest without any "#wechat_redirect" fragment.
        return authorize.substring(authorizePrefix().length()).replace("#wechat_redirect", "");
    }

    @Test
    void weixinLoginLogout() throws Exception {
        MockHttpSession s = new MockHttpSession();
        // The anonymous request is redirected to authorize, and /orders?id=7 is saved for the
        // return after login.
        String authorize = get(s, "/orders?id=7").getRedirectedUrl();
        String state = state(authorize);

        // This must be set before follow(). Otherwise the stub answers with JSON error 40003
        // instead of a 302, and follow's 302 assertion fails.
        wx.nextUser("openid-alice");
        String back = follow(authorize);
        // The state comes back unchanged. The code is a dashless UUID of 32 hex characters, so \w+
        // matches it.
        assertTrue(back.matches("http://shop\\.test/login\\?code=\\w+&state=" + state), back);
        assertEquals("/orders?id=7", get(s, back).getRedirectedUrl());
        assertEquals("ok openid-alice", calls.get(calls.size() - 1));

        // Once logged in, the same request reaches the chain and is not redirected.
        assertNull(get(s, "/orders?id=7").getRedirectedUrl());
        assertEquals("openid-alice true true 7200", seen);

        // Logout redirects to "/", and the next request has to go through authorize again.
        assertEquals("/", get(s, "/logout").getRedirectedUrl());
        assertTrue(get(s, "/orders").getRedirectedUrl().startsWith(authorizePrefix()));
    }

    @Test
    void errorUnknownCodeForgedStateAndSuccessUrl() throws Exception {
        MockHttpSession s = new MockHttpSession();
        // error_description is passed on as error_desc. When it is missing the value is empty, and
        // an encoded value such as 50% a+b keeps the same encoded form.
        assertEquals("/fail?error=access_denied&error_desc=denied",
                get(s, "/login?error=access_denied&error_description=denied").getRedirectedUrl());
        assertEquals("/fail?error=access_denied&error_desc=", get(s, "/login?error=access_denied").getRedirectedUrl());
        assertEquals("/fail?error=access_denied&error_desc=50%25%20a%2Bb",
                get(s, "/login?error=access_denied&error_description=50%25%20a%2Bb").getRedirectedUrl());

        String state = state(get(s, "/orders").getRedirectedUrl());
        // The stub answers an unknown code with error 40029. The login then fails without a
        // redirect, and onLoginFailure receives the code as its user argument.
        MockHttpServletResponse failed = get(s, "/login?code=nope&state=" + state);
        assertNull(failed.getRedirectedUrl());
        assertEquals("fail nope", calls.get(calls.size() - 1));
        // After the failure the session is still anonymous, so a new request starts a fresh
        // authorize.
        state(get(s, "/orders").getRedirectedUrl());

        // another browser's callback (its code and state) opened in this session: no login
        wx.nextUser("openid-mallory");
        // The code and state come from a different session, so the state does not match this
        // session's. The result is no redirect and no login, as the next line confirms.
        String forged = follow(get(new MockHttpSession(), "/orders").getRedirectedUrl());
        assertNull(get(s, forged).getRedirectedUrl());
        state(get(s, "/orders").getRedirectedUrl());

        // login started at the login URL, no saved request: the success URL
        wx.nextUser("openid-bob");
        MockHttpSession bob = new MockHttpSession();
        // The flow starts at /login itself, so no request is saved and success leads to the fixed
        // /home.
        String back = follow(get(bob, "/login").getRedirectedUrl());
        assertEquals("/home", get(bob, back).getRedirectedUrl());
        assertEquals("ok openid-bob", calls.get(calls.size() - 1));
    }
}
