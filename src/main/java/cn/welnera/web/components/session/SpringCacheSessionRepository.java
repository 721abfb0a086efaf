/*
 * Keeps Spring Session sessions in a Spring Cache, keyed by session id. The cache is fetched by
 * name in afterPropertiesSet, so cacheName must be set first, and save and deleteById depend on
 * that call. Saving stores a new CacheSession built from the given one, and reading returns a new
 * one built from the entry. Expired entries are evicted when they are looked up.
 */
package cn.welnera.web.components.session;

import cn.hutool.core.util.StrUtil;

import java.time.Duration;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.session.SessionRepository;

public class SpringCacheSessionRepository implements SessionRepository<CacheSession>, InitializingBean {
    public static final int DEFAULT_MAX_INACTIVE_INTERVAL_SECONDS
            = 30 * 60; //默认 30 分钟
    public static final String DEFAULT_CACHE_NAME= "session-cache";
    private String cacheName= DEFAULT_CACHE_NAME;
    private Cache mCache;
    private CacheManager mCacheManager;
    private Duration maxInactiveInterval = Duration.ofSeconds(DEFAULT_MAX_INACTIVE_INTERVAL_SECONDS);

    public SpringCacheSessionRepository(CacheManager mCacheManager) {
        this.mCacheManager = mCacheManager;
    }

    public String getCacheName() {
        return cacheName;
    }

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }

    public Duration getMaxInactiveInterval() {
        return maxInactiveInterval;
    }

    public void setMaxInactiveInterval(Duration maxInactiveInterval) {
        this.maxInactiveInterval = maxInactiveInterval;
    }

    @Override
    public CacheSession createSession() {
        CacheSession result = new CacheSession();
        // New sessions take the repository's current interval. Sessions created earlier keep the
        // interval they were given.
        result.setMaxInactiveInterval(maxInactiveInterval);
        return result;
    }

    @Override
    public void save(CacheSession session) {
        String id = session.getId();
        // When the id has changed, the entry under the old id is evicted before the new key is
        // written, so a session is never left under both ids. originalId then tracks the new id.
        if (!StrUtil.equals(id, session.getOriginalId())) {
            mCache.evict(session.getOriginalId());
            session.setOriginalId(id);
        }
        mCache.put(id, new CacheSession(session));
    }

    @Override
    public CacheSession findById(String id) {
        try {
            // The typed get throws IllegalStateException if the stored value is not a
            // CacheSession. The catch below turns that into null.
            CacheSession saved = mCache.get(id, CacheSession.class);
            if (saved == null) {
                return null;
            }
            // Expired sessions are removed here, on lookup, and the caller sees no session.
            if (saved.isExpired()) {
                deleteById(saved.getId());
                return null;
            }

            return new CacheSession(saved);
        } catch (Exception ex) {
            // Read failures of any kind are reported as a missing session.
            return null;
        }
    }

    @Override
    public void deleteById(String id) {
        mCache.evict(id);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        mCache = mCacheManager.getCache(cacheName);
    }
}
