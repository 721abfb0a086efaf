/*
 * Drives BaseTableController through MockMvc on top of the DataConfig data layer and a small MVC
 * setup. Path suffixes choose between the JSON view and JSP views. Shiro authorization uses a
 * realm fed by a stub auth bean, and AuthorizationException is mapped to a 403 view. Each test
 * binds a logged-in Subject to the thread, then calls the list, save and index endpoints and
 * checks the replies' codes and messages. The locked controller shows one operation switched off
 * while the others stay on.
 */
package cn.welnera.web.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;

import cn.welnera.test.Account;
import cn.welnera.test.AccountService;
import cn.welnera.test.DataConfig;
import cn.welnera.web.components.shiro.ShiroAuthInterface;
import cn.welnera.web.components.shiro.ShiroConstant;
import cn.welnera.web.components.shiro.simple.SimpleAuthorizingRealm;
import cn.welnera.web.components.spring.UniversallyExceptionResolver;

import com.alibaba.fastjson.*;
import com.alibaba.fastjson.support.spring.*;

import java.util.*;

import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.crypto.hash.Md5Hash;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.stereotype.Controller;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.config.annotation.*;

@SpringJUnitWebConfig({DataConfig.class, BaseTableControllerTest.Web.class})
class BaseTableControllerTest {
    @Controller
    @RequestMapping("/account/")
    static class AccountController extends BaseTableController<Account, AccountService> {
        AccountController() { super("account", "account"); }
    }

    @Controller
    @RequestMapping("/locked/")
    static class LockedController extends BaseTableController<Account, AccountService> {
        /**
         * disable(API_DELETE) turns delete off for this controller only. The refusals test expects
         * the same "not open" message here that a missing permission produces.
         */
        LockedController() { super("account", "account"); disable(API_DELETE); }
    }

    @EnableWebMvc
    static class Web implements WebMvcConfigurer {
        /**
         * favorPathExtension lets the .json suffix on test URLs select the JSON view.
         */
        public void configureContentNegotiation(ContentNegotiationConfigurer c) { c.favorPathExtension(true); }
        /**
         * FastJsonJsonView is the default view for JSON requests under content negotiation. jsp()
         * resolves other view names to /WEB-INF/<name>.jsp, as the forwardedUrl checks show.
         */
        public void configureViewResolvers(ViewResolverRegistry r) { r.enableContentNegotiation(new FastJsonJsonView()); r.jsp(); }
        public void extendMessageConverters(List<HttpMessageConverter<?>> l) { l.add(new FastJsonHttpMessageConverter()); }
        @Bean AccountController accountController() { return new AccountController(); }
        @Bean LockedController lockedController() { return new LockedController(); }
        @Bean SimpleAuthorizingRealm realm() { return new SimpleAuthorizingRealm(); }
        @Bean DefaultSecurityManager securityManager(SimpleAuthorizingRealm realm) { return new DefaultSecurityManager(realm); }
        @Bean UniversallyExceptionResolver resolver() {
            UniversallyExceptionResolver r = new UniversallyExceptionResolver();
            // The view name "403" goes through the JSP resolver, so a refused index page forwards
            // to /WEB-INF/403.jsp.
            r.addExceptionMapping(AuthorizationException.class, "403");
            return r;
        }
        @Bean(ShiroConstant.SHIRO_AUTH_NAME) ShiroAuthInterface auth() {
            // Any username's stored credential is the MD5 hex of "pw", so any name logs in with
            // password pw. Only getResources tells users apart: admin may view and manage, guest
            // may only view, and anyone else has no resources.
            return new ShiroAuthInterface() {
                public String login(String u) { return new Md5Hash("pw").toHex(); }
                public Collection<String> getRoles(String u) { return Collections.emptyList(); }
                public Collection<String> getResources(String u) {
                    return u.equals("admin") ? Arrays.asList("account:view", "account:manage")
                            : u.equals("guest") ? Arrays.asList("account:view") : Collections.emptyList();
                }
                public void onLoginSuccess(String u, String s) { }
                public void onLoginFailure(String u, String s) { }
                public Object getUser(Object id) { return null; }
                public Object getRole(Object id) { return null; }
            };
        }
    }

    @Autowired DefaultSecurityManager securityManager;
    MockMvc mvc;

    @Autowired
    void mvc(WebApplicationContext wac) { mvc = MockMvcBuilders.webAppContextSetup(wac).build(); }

    @AfterEach
    void logout() { ThreadContext.remove(); }

    void as(String user) {
        // MockMvc runs on the test thread without a Shiro filter. Binding the Subject to
        // ThreadContext lets code that asks Shiro for the current subject during the request see
        // this login.
        Subject s = new Subject.Builder(securityManager).buildSubject();
        s.login(new UsernamePasswordToken(user, "pw"));
        ThreadContext.bind(s);
    }

    JSONObject call(RequestBuilder request) throws Exception {
        // Every reply is parsed as JSON, so this helper suits only .json endpoints. The index
        // checks call mvc directly.
        return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString());
    }

    JSONObject json(String oper, String body) throws Exception {
        // Sends the entity as a JSON request body instead of form parameters, to show that save
        // accepts both.
        return call(post("/account/save.json?oper=" + oper).contentType(MediaType.APPLICATION_JSON).content(body));
    }

    @Test
    void tableApi() throws Exception {
        as("admin");
        // The same create is done first with form parameters and then with a JSON body. Both
        // succeed, leaving two j5 rows.
        assertEquals("添加成功", call(post("/account/save.json?oper=create").param("name", "j5")).getString("message"));
        assertEquals("添加成功", json("create", "{\"name\":\"j5\"}").getString("message"));
        // Paging can be given as pageNum/pageSize or as page/limit. The first call reads both j5
        // ids in order, and page 2 with limit 1 must return exactly the second of them.
        JSONArray rows = call(get("/account/list.json?pageNum=1&pageSize=2&name=j5")).getJSONArray("data");
        String first = rows.getJSONObject(0).getString("id"), second = rows.getJSONObject(1).getString("id");
        JSONObject page = call(get("/account/list.json?page=2&limit=1&name=j5"));
        // The list reply carries code "0", an empty msg, the full match total in count (2) and
        // only the current page's rows in data.
        assertEquals("0", page.getString("code"));
        assertEquals("", page.getString("msg"));
        assertEquals(2, page.getIntValue("count"));
        rows = page.getJSONArray("data");
        assertEquals(1, rows.size());
        assertEquals(second, rows.getJSONObject(0).getString("id"));

        // The form-based update returns success true, and the JSON update returns the update
        // message. Afterwards the name filter finds both rows renamed.
        assertEquals(true, call(post("/account/save.json?oper=update").param("id", first).param("name", "j5b")).get("success"));
        assertEquals("更新成功", json("update", "{\"id\":" + second + ",\"name\":\"j5b\"}").getString("message"));
        assertEquals(2, call(get("/account/list.json?name=j5b")).getIntValue("count"));

        // Repeating the id parameter deletes several rows in one request.
        assertEquals("删除成功", call(post("/account/save.json?oper=delete&id=" + first + "&id=" + second)).getString("message"));
        assertEquals(0, call(get("/account/list.json?name=j5b")).getIntValue("count"));
        // index.jspx is not parsed. It is expected to forward to the account index JSP.
        mvc.perform(get("/account/index.jspx")).andExpect(forwardedUrl("/WEB-INF/account/index.jsp"));
    }

    @Test
    void refusals() throws Exception {
        as("guest");
        // guest holds account:view but not account:manage, which admin holds. create is refused
        // with success false and the "not open" message rather than an error page.
        JSONObject reply = call(post("/account/save.json?oper=create").param("name", "j5"));
        assertEquals(false, reply.get("success"));
        assertEquals("该接口未开放", reply.getString("message"));
        as("admin");
        assertEquals("该接口未开放", call(post("/locked/save.json?oper=delete&id=1")).getString("message"));
        // A save request without oper gets the "no valid request type" message.
        assertEquals("没有有效的请求类型", call(post("/account/save.json")).getString("message"));
        // A delete without any id is refused with code "Empty" and the empty-parameter message.
        reply = call(post("/account/save.json?oper=delete"));
        assertEquals("Empty", reply.getString("code"));
        assertEquals("参数为空", reply.getString("message"));
        // nobody can log in, since any name works, but holds no resources. Even list is refused,
        // and the index page goes to the 403 JSP through the exception mapping.
        as("nobody");
        assertEquals("该接口未开放", call(get("/account/list.json")).getString("message"));
        mvc.perform(get("/account/index.jspx")).andExpect(forwardedUrl("/WEB-INF/403.jsp"));
    }
}
