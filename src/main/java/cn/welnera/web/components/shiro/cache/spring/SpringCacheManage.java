/*
 * Adapts a Spring cache manager to Shiro's CacheManager interface; each getCache call wraps the
 * named Spring cache in a new SpringCache adapter.
 */
package cn.welnera.web.components.shiro.cache.spring;

import java.util.Objects;

import org.apache.shiro.cache.Cache;
import org.apache.shiro.cache.CacheException;
import org.apache.shiro.cache.CacheManager;

public class SpringCacheManage implements CacheManager {


    private org.springframework.cache.CacheManager mCacheManager;

    public SpringCacheManage(org.springframework.cache.CacheManager cacheManager) {
        this.mCacheManager = cacheManager;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <K, V> Cache<K, V> getCache(String name) throws CacheException {
        // A missing Spring manager fails here with NullPointerException, outside the try, so it is
        // not converted to CacheException.
        Objects.requireNonNull(mCacheManager, "Spring CacheManager is not load!");
        try {
            return new SpringCache<K, V>(mCacheManager.getCache(name));
        } catch (Throwable t) {
            // Any failure while looking up or wrapping the cache is rethrown as Shiro's
            // CacheException.
            throw new CacheException(t);
        }
    }

}
