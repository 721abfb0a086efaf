/*
 * Wires the example web app in one Spring configuration. An in-memory H2 database, created from
 * schema.sql, feeds a MyBatis session factory that carries the PageHelper interceptor. A scanner
 * turns BaseMapper sub-interfaces into mapper beans, and a transaction manager sits on the same
 * DataSource. The Accounts bean, the realm and the security manager back a Shiro filter factory
 * with three URL chains. Paths ending in .jspx render Beetl templates, paths ending in .json
 * render the model with FastJson, and FastJson also reads JSON request bodies.
 */
package cn.welnera.example;

import cn.welnera.database.mapper.BaseMapper;
import cn.welnera.web.components.beetl.BeetlGroupUtilConfigurationBean;
import cn.welnera.web.components.beetl.fun.FormSelectFunction;
import cn.welnera.web.components.beetl.fun.StringUtil;
import cn.welnera.web.components.shiro.ShiroAuthInterface;
import cn.welnera.web.components.shiro.ShiroConstant;
import cn.welnera.web.components.shiro.SimpleShiroFilterFactoryBean;
import cn.welnera.web.components.shiro.simple.SimpleAuthorizingRealm;
import cn.welnera.web.components.shiro.simple.ajax.AjaxAuthorizingFilter;
import cn.welnera.web.components.shiro.simple.ajax.AjaxUserFilter;
import cn.welnera.web.components.shiro.simple.simple.SimpleLogoutFilter;
import cn.welnera.web.components.spring.UniversallyExceptionResolver;

import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter;
import com.alibaba.fastjson.support.spring.FastJsonJsonView;
import com.github.pagehelper.PageInterceptor;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.ibatis.plugin.Interceptor;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.beetl.core.resource.ClasspathResourceLoader;
import org.beetl.ext.spring.BeetlSpringViewResolver;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.web.accept.ContentNegotiationManager;
import org.springframework.web.accept.PathExtensionContentNegotiationStrategy;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.view.ContentNegotiatingViewResolver;

import tk.mybatis.spring.mapper.MapperScannerConfigurer;

@Configuration
@EnableWebMvc
@EnableTransactionManagement(proxyTargetClass = true)
@ComponentScan("cn.welnera.example")
public class AppConfig implements WebMvcConfigurer {
    // ---- data: H2 (MySQL mode), tk.mybatis, PageHelper, transactions
    @Bean
    public DataSource dataSource() {
        // MODE=MySQL accepts MySQL-style SQL, and DATABASE_TO_LOWER folds unquoted names to lower
        // case. DB_CLOSE_DELAY=-1 keeps the in-memory database alive while the JVM runs. That
        // matters because DriverManagerDataSource opens a fresh connection for every request;
        // without the setting the tables would vanish when the last connection closed.
        DriverManagerDataSource ds = new DriverManagerDataSource(
                "jdbc:h2:mem:example;MODE=MySQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1", "sa", "");
        // The schema script runs once while this bean is created, so a failing statement stops
        // startup instead of surfacing on the first query.
        DatabasePopulatorUtils.execute(new ResourceDatabasePopulator(new ClassPathResource("schema.sql")), ds);
        return ds;
    }

    @Bean
    public SqlSessionFactoryBean sqlSessionFactory(DataSource dataSource) {
        SqlSessionFactoryBean factory = new SqlSessionFactoryBean();
        factory.setDataSource(dataSource);
        PageInterceptor pageInterceptor = new PageInterceptor();
        // Passing an empty Properties leaves every PageHelper option at its default.
        pageInterceptor.setProperties(new Properties());
        factory.setPlugins(new Interceptor[]{pageInterceptor});
        return factory;
    }

    /**
     * Static because MapperScannerConfigurer is a bean-factory post-processor; a static method
     * lets Spring create it without first instantiating this configuration class.
     */
    @Bean
    public static MapperScannerConfigurer mapperScanner() {
        MapperScannerConfigurer scanner = new MapperScannerConfigurer();
        scanner.setBasePackage("cn.welnera.example");
        // Only interfaces under the package that extend BaseMapper, such as MemberMapper, become
        // mapper beans.
        scanner.setMarkerInterface(BaseMapper.class);
        return scanner;
    }

    @Bean
    public DataSourceTransactionManager transactionManager(DataSource dataSource) {
        // Uses the same DataSource bean as the session factory, so transactions on it cover the
        // connections MyBatis uses.
        return new DataSourceTransactionManager(dataSource);
    }

    // ---- Shiro: ajax login at /login.json, logout at /logout.json, login required everywhere else
    @Bean(name = ShiroConstant.SHIRO_AUTH_NAME)
    public ShiroAuthInterface accounts() {
        // Registered under ShiroConstant.SHIRO_AUTH_NAME instead of the method name, so a lookup
        // by that constant finds this Accounts instance.
        return new Accounts();
    }

    @Bean
    public SimpleAuthorizingRealm realm() {
        return new SimpleAuthorizingRealm();
    }

    @Bean
    public DefaultWebSecurityManager securityManager(SimpleAuthorizingRealm realm) {
        return new DefaultWebSecurityManager(realm);
    }

    @Bean
    public AjaxAuthorizingFilter ajaxAuthc() {
        AjaxAuthorizingFilter filter = new AjaxAuthorizingFilter("/login.json");
        filter.setUseCaptcha(false);
        return filter;
    }

    @Bean
    public SimpleLogoutFilter logout() {
        return new SimpleLogoutFilter();
    }

    @Bean
    public AjaxUserFilter ajaxUser() {
        AjaxUserFilter filter = new AjaxUserFilter();
        // Points at the same /login.json path that the ajaxAuthc chain handles.
        filter.setLoginUrl("/login.json");
        return filter;
    }

    /** the DelegatingFilterProxy in ExampleApp targets this bean */
    @Bean
    public SimpleShiroFilterFactoryBean shiroFilter(DefaultWebSecurityManager securityManager, AjaxAuthorizingFilter ajaxAuthc,
                                                    SimpleLogoutFilter logout, AjaxUserFilter ajaxUser) {
        SimpleShiroFilterFactoryBean factory = new SimpleShiroFilterFactoryBean();
        factory.setSecurityManager(securityManager);
        factory.addFilterChain("/login.json", "ajaxAuthc", ajaxAuthc);
        factory.addFilterChain("/logout.json", "logout", logout);
        // The catch-all pattern is added last. If chains match in the order they were added,
        // putting it first would send /login.json and /logout.json through ajaxUser instead.
        factory.addFilterChain("/**", "ajaxUser", ajaxUser);
        return factory;
    }

    // ---- views: Beetl pages (.jspx), JSON (.json), exceptions
    @Bean
    public UniversallyExceptionResolver exceptionResolver() {
        return new UniversallyExceptionResolver();
    }

    @Bean
    public BeetlGroupUtilConfigurationBean beetlConfig() {
        BeetlGroupUtilConfigurationBean config = new BeetlGroupUtilConfigurationBean();
        // Templates load from the classpath folder templates. With the resolver's prefix and
        // suffix below, view name user/index becomes templates/user/index.html.
        config.setResourceLoader(new ClasspathResourceLoader("templates"));
        // These functions are visible in every template as str.* and selected(...).
        config.registerFunctionPackage("str", new StringUtil());
        config.registerFunction("selected", new FormSelectFunction());
        return config;
    }

    @Bean
    public BeetlSpringViewResolver beetlViewResolver(BeetlGroupUtilConfigurationBean beetlConfig) {
        BeetlSpringViewResolver resolver = new BeetlSpringViewResolver();
        resolver.setConfig(beetlConfig);
        resolver.setPrefix("/");
        resolver.setSuffix(".html");
        resolver.setContentType("text/html;charset=UTF-8");
        return resolver;
    }

    /** reads a JSON body: save.json?oper=create|update with Content-Type: application/json */
    @Override
    public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
        // Limited to application/json and appended after the default converters. It only reads
        // bodies whose Content-Type is JSON, and only when no earlier converter in the list claims
        // them.
        FastJsonHttpMessageConverter converter = new FastJsonHttpMessageConverter();
        converter.setSupportedMediaTypes(Collections.singletonList(MediaType.APPLICATION_JSON));
        converters.add(converter);
    }

    /** a Model returned for x.json is rendered by FastJsonJsonView; x.jspx goes to the Beetl view */
    @Bean
    @SuppressWarnings("deprecation")
    public ContentNegotiatingViewResolver viewResolver() {
        Map<String, MediaType> types = new HashMap<>();
        types.put("json", MediaType.APPLICATION_JSON);
        types.put("jspx", MediaType.TEXT_HTML);
        ContentNegotiatingViewResolver resolver = new ContentNegotiatingViewResolver();
        // The strategy picks the media type from the request path's extension alone, using the two
        // entries above; any other extension is not in the map.
        resolver.setContentNegotiationManager(new ContentNegotiationManager(new PathExtensionContentNegotiationStrategy(types)));
        // FastJsonJsonView is offered as a candidate for every request. It matches when the
        // requested type is application/json, while the Beetl view answers text/html.
        resolver.setDefaultViews(Collections.singletonList(new FastJsonJsonView()));
        return resolver;
    }
}
