/*
 * Checks that responses are cached per request URI in the JSR-107 cache "response-cache". The
 * cache is created with Ehcache before the repository is built and afterPropertiesSet is called.
 * The counter records how often the producing function actually ran.
 */
package cn.welnera.web.components.spring.cache;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;
import java.util.concurrent.atomic.AtomicInteger;
import javax.cache.CacheManager;
import javax.cache.Caching;
import javax.cache.configuration.MutableConfiguration;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class RespCacheRepositoryTest {

	@Test
	void cachesPerUriForInterval() throws Exception {
		CacheManager cm = Caching.getCachingProvider("org.ehcache.jsr107.EhcacheCachingProvider").getCacheManager();
		cm.createCache("response-cache", new MutableConfiguration<String, RespCache>().setTypes(String.class, RespCache.class));
		RespCacheRepository repo = new RespCacheRepository(cm);
		repo.afterPropertiesSet();
		AtomicInteger calls = new AtomicInteger();
		// put returns null only on a fresh map, so fn returns the map when it really ran.
		// Otherwise it returns null.
		Function<Map<String, Object>, Object> fn = m -> m.put("n", calls.incrementAndGet()) == null ? m : null;
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/a.json");
		for (int i = 0; i < 2; i++)
			assertEquals(1, repo.cache(req, 1000, fn).get("n"));
		// 1100 ms is longer than the 1000 ms interval, so the entry has expired and fn runs again.
		Thread.sleep(1100);
		assertEquals(2, repo.cache(req, 1000, fn).get("n"));
		// Clearing by URI forces the next call to rerun fn.
		repo.clear(Collections.singleton("/a.json"));
		assertEquals(3, repo.cache(req, 1000, fn).get("n"));

		// This fn returns put's result, which is null for a fresh map. Nothing is cached, yet the
		// returned map still holds n=0.
		assertEquals(0, repo.cache(new MockHttpServletRequest("GET", "/b.json"), 400, m -> m.put("n", 0)).get("n"));
		assertNull(cm.getCache("response-cache", String.class, RespCache.class).get("/b.json"));
		cm.close();
	}
}
