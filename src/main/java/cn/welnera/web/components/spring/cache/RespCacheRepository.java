/*
 * Caches response value maps per request URI in a JCache cache named by cacheName.
 * afterPropertiesSet must run before clear or cache, because it fetches the cache that both
 * methods use directly.
 */
package cn.welnera.web.components.spring.cache;

import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.cache.Cache;
import javax.cache.CacheManager;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.InitializingBean;

/**
 * 简单的 Response的js返回值缓存
 */
public class RespCacheRepository implements InitializingBean {
	public static final String DEFAULT_CACHE_NAME = "response-cache";
	
	private String cacheName = DEFAULT_CACHE_NAME;
	private Cache<String, RespCache> mCache;
	private CacheManager mCacheManager;

	public RespCacheRepository(CacheManager mCacheManager) {
		super();
		this.mCacheManager = mCacheManager;
	}

	public void clear(Set<String> keys) {
		mCache.removeAll(keys);
	}

	public Map<String, Object> cache(HttpServletRequest request, int interval,
			Function<Map<String, Object>, Object> function) {
		String url = request.getRequestURI();
		// The key is getRequestURI, which excludes the query string, so requests that differ only
		// in parameters share one entry.
		RespCache temp = mCache.get(url);
		if (temp != null && temp.valid()) {
			return temp;
		}
		RespCache cache = new RespCache(interval);
		// The function fills the fresh map. If it returns null, the map is still returned but not
		// stored, so the next call runs the function again.
		if (function.apply(cache) != null) {
			mCache.put(url, cache);
		}
		return cache;
	}

	public Map<String, Object> cache(HttpServletRequest request,  int interval, Function<Map<String, Object>, Object> function,
			Consumer<Map<String, Object>> consumer) {
		Map<String, Object> result = cache(request, interval, function);
		// The consumer runs on both cached and fresh results, but is skipped for an empty map.
		if (result != null && !result.isEmpty()) {
			consumer.accept(result);
		}
		return result;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		mCache = mCacheManager.getCache(cacheName, String.class, RespCache.class);
	}
}
