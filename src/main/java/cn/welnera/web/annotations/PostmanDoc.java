package cn.welnera.web.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Retained at runtime so it can be read by reflection, on either a handler method or a whole
 * controller class.
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface PostmanDoc {

    String name() default "";

    String group() default "";

    /**
     * 项目域名/IP
     * <p>
     * 可填变量
     *
     * @return String
     */
    String host() default "{{ip}}";

    /**
     * 项目端口
     * <p>
     * 可填变量
     *
     * @return String
     */
    String port() default "{{port}}";

    /**
     * 项目协议
     * <p>
     * ex. http/https/HTTP/HTTPS
     *
     * @return String
     */
    String protocol() default "http";
}
