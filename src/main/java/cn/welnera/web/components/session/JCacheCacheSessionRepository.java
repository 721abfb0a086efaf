/*
 * Keeps Spring Session sessions in a JCache cache, keyed by session id. The cache is looked up by
 * name in afterPropertiesSet, so cacheName must be set before that call, and save and deleteById
 * need that call to have run first. Each save stores a new CacheSession built from the caller's
 * session, and each find returns a new one built from the cached entry. findById also removes
 * expired entries and turns any failure into a missing session.
 */
package cn.welnera.web.components.session;

import cn.hutool.core.util.StrUtil;

import java.time.Duration;

import javax.cache.Cache;
import javax.cache.CacheManager;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.session.SessionRepository;

public class JCacheCacheSessionRepository implements SessionRepository<CacheSession>, InitializingBean {
    public static final int DEFAULT_MAX_INACTIVE_INTERVAL_SECONDS
            = 30 * 60; //默认 30 分钟
    public static final String DEFAULT_CACHE_NAME= "session-cache";
    private String cacheName= DEFAULT_CACHE_NAME;
    private Cache<String, CacheSession> mCache;
    private CacheManager mCacheManager;
    private Duration maxInactiveInterval = Duration.ofSeconds(DEFAULT_MAX_INACTIVE_INTERVAL_SECONDS);

    public JCacheCacheSessionRepository(CacheManager mCacheManager) {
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
        // The interval is read at creation time, so changing maxInactiveInterval later affects
        // only sessions created afterwards.
        result.setMaxInactiveInterval(maxInactiveInterval);
        return result;
    }

    @Override
    public void save(CacheSession session) {
        String id = session.getId();
        // When the id has changed since the last save, the entry under the old id is removed so
        // the session is not reachable under both ids. Updating originalId stops the next save
        // from repeating the removal.
        if (!StrUtil.equals(id, session.getOriginalId())) {
            mCache.remove(session.getOriginalId());
            session.setOriginalId(id);
        }
        mCache.put(id, new CacheSession(session));
    }

    @Override
    public CacheSession findById(String id) {
        try {
            CacheSession saved = mCache.get(id);
            if (saved == null) {
                return null;
            }
            // Expiry is checked on read: an expired entry is deleted and reported as absent.
            if (saved.isExpired()) {
                deleteById(saved.getId());
                return null;
            }

            return new CacheSession(saved);
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public void deleteById(String id) {
        mCache.remove(id);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Under the JCache standard this returns null when no cache with that name exists, and
        // then every later cache call fails.
        mCache = mCacheManager.getCache(cacheName, String.class, CacheSession.class);
    }
}
