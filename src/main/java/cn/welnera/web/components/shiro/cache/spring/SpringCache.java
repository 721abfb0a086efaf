/*
 * Adapts a Spring Cache to Shiro's Cache interface. get unwraps Spring's ValueWrapper, and put and
 * remove read the old value first so they can return it. size, keys and values always throw,
 * because the Spring abstraction exposes no way to list entries.
 */
package cn.welnera.web.components.shiro.cache.spring;

import java.util.Collection;
import java.util.Set;

import org.apache.shiro.cache.Cache;
import org.apache.shiro.cache.CacheException;

/**
 * 以 Spring Cache 实现的 Shiro Cache
 */
public class SpringCache<K, V> implements Cache<K, V> {
    private final org.springframework.cache.Cache mCache;

    public SpringCache(org.springframework.cache.Cache cache) {
        this.mCache = cache;
    }

    @SuppressWarnings("unchecked")
    @Override
    public V get(K key) throws CacheException {
        org.springframework.cache.Cache.ValueWrapper wrapper = mCache.get(key);
        // A missing entry and a cached null both come back as null. Because of the unchecked cast,
        // a stored value of another type fails with ClassCastException at the caller.
        return wrapper == null ? null : (V) wrapper.get();
    }

    @Override
    public V put(K key, V value) throws CacheException {
        V previous = get(key);
        mCache.put(key, value);
        return previous;
    }

    @Override
    public V remove(K key) throws CacheException {
        V previous = get(key);
        mCache.evict(key);
        return previous;
    }

    @Override
    public void clear() throws CacheException {
        // Clears the whole underlying Spring cache.
        mCache.clear();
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
