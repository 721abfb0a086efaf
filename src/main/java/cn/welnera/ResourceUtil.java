/*
 * Static helpers that resolve Spring resource locations and wildcard patterns. Each call builds a
 * fresh PathMatchingResourcePatternResolver, so the calls share no resolver state.
 */
package cn.welnera;

import java.io.IOException;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * 资源文件工具
 */
public class ResourceUtil {
    public static Resource getResource(String location) {
        return resolver().getResource(location);
    }

    public static Resource[] getResources(String locationPattern) throws IOException {
        return resolver().getResources(locationPattern);
    }

    public static PathMatchingResourcePatternResolver resolver(){
        return new PathMatchingResourcePatternResolver();
    }
}
