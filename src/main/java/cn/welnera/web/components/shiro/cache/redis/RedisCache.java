/*
 * Implements Shiro's cache on Redis string values. Every key becomes prefix + ":" +
 * String.valueOf(key), so caches with different prefixes can share one Redis database. Writes get
 * an expiry only when the timeout is positive. clear deletes by key pattern, while size, keys and
 * values are not supported. Instances are built by RedisCacheManage, which supplies the shared
 * template and uses the cache name as the prefix.
 */
package cn.welnera.web.components.shiro.cache.redis;

import java.time.Duration;
import java.util.Collection;
import java.util.Set;

import org.apache.shiro.cache.Cache;
import org.apache.shiro.cache.CacheException;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ValueOperations;

public class RedisCache<K, V> implements Cache<K, V> {

    private RedisTemplate<String, Object> template;
    private String prefixCacheKey;
    private Duration timeout;

    protected RedisCache(RedisTemplate<String, Object> template, String prefixCacheKey, Duration timeout) {
        this.template = template;
        this.prefixCacheKey = prefixCacheKey;
        this.timeout = timeout;
    }

    @Override
    public void clear() throws CacheException {
        // The pattern is "prefix:*". For example, prefix "authz" deletes every key starting with
        // "authz:", including keys written outside this cache with that start.
        Set<String> keys = template.keys(convertKey("") + "*");
        if (keys != null && !keys.isEmpty()) {
            template.delete(keys);
        }

    }

    @Override
    public V get(K key) throws CacheException {
        // A null key never reaches Redis. get and remove return null, and put stores nothing.
        if (key == null) {
            return null;
        }
        try {
            ValueOperations<String, Object> operations = template.opsForValue();
            Object answer = operations.get(convertKey(key));
            if (answer == null) {
                return null;
            }
            // The cast is unchecked, so a value of the wrong type fails later in the caller, not
            // here.
            return (V) answer;
        } catch (Throwable t) {
            // Redis and serialization failures are wrapped so callers see only CacheException.
            throw new CacheException(t);
        }
    }

    @Override
    public V put(K key, V value) throws CacheException {
        if (key == null) {
            return null;
        }
        try {
            // The old value is read first only to return it. The read and the set are separate
            // Redis calls.
            V previous = get(key);
            ValueOperations<String, Object> operations = template.opsForValue();
            // Only a positive timeout sets an expiry. With a null, zero or negative timeout the
            // entry stays until it is deleted.
            if (timeout != null && !timeout.isZero() && !timeout.isNegative()) {
                operations.set(convertKey(key), value, timeout);
            } else {
                operations.set(convertKey(key), value);
            }
            return previous;
        } catch (Throwable t) {
            throw new CacheException(t);
        }
    }

    @Override
    public V remove(K key) throws CacheException {
        if (key == null) {
            return null;
        }
        try {
            // The value is fetched before deleting so it can be returned. A missing key returns
            // null and the delete has no effect.
            V previous = get(key);
            template.delete(convertKey(key));
            return previous;
        } catch (Throwable t) {
            throw new CacheException(t);
        }
    }

    private String convertKey(Object key) {
        // For example, prefix "authc" and key 42 give "authc:42".
        return prefixCacheKey + ":" + String.valueOf(key) ;
    }

    @Override
    public int size() {
        throw new UnsupportedOperationException("invoke spring cache abstract size method not supported");
    }

    @Override
    public Set<K> keys() {
        throw new UnsupportedOperationException("invoke spring cache abstract keys method not supported");
    }

    @Override
    public Collection<V> values() {
        throw new UnsupportedOperationException("invoke spring cache abstract values method not supported");
    }
}
