package cn.welnera.example;

import java.nio.file.Files;

import javax.servlet.ServletRegistration;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.filter.DelegatingFilterProxy;
import org.springframework.web.servlet.DispatcherServlet;

/** mvn -B -f example/pom.xml compile exec:java [-Dport=9090] */
public class ExampleApp {
    public static void main(String[] args) throws Exception {
        AnnotationConfigWebApplicationContext app = new AnnotationConfigWebApplicationContext();
        app.register(AppConfig.class);

        Tomcat tomcat = new Tomcat();
        tomcat.setPort(Integer.getInteger("port", 8080));
        tomcat.setBaseDir(Files.createTempDirectory("welnera-example").toString());
        // Creates the default connector; without this call Tomcat starts with no port open.
        tomcat.getConnector();
        Context context = tomcat.addContext("", null);
        context.setParentClassLoader(ExampleApp.class.getClassLoader());// exec:java loads the app in its own class loader
        context.addServletContainerInitializer((classes, servletContext) -> {
            servletContext.addListener(new ContextLoaderListener(app));
            // The proxy name must match the shiroFilter bean, and target lifecycle true forwards
            // init and destroy to that filter.
            DelegatingFilterProxy shiro = new DelegatingFilterProxy("shiroFilter", app);
            shiro.setTargetFilterLifecycle(true);
            servletContext.addFilter("shiroFilter", shiro).addMappingForUrlPatterns(null, false, "/*");
            ServletRegistration.Dynamic mvc = servletContext.addServlet("mvc", new DispatcherServlet(app));
            // Load on startup 1 initializes the servlet when the server starts rather than on the
            // first request.
            mvc.setLoadOnStartup(1);
            mvc.addMapping("/");
        }, null);
        tomcat.start();
        tomcat.getServer().await();
    }
}
