/*
 * Runs Spring Session's SessionRepositoryFilter over two CacheSession repositories: one on a
 * JCache manager backed by Ehcache, one on Spring's ConcurrentMapCacheManager. It checks that both
 * store, expire, delete and rename sessions the same way. A second test checks which source
 * OrderHttpSessionIdResolver prefers among cookie, header and request parameter. The helpers run
 * one request through the filter, with a lambda playing the servlet, and read attribute k from the
 * session that the request resolves to.
 */
package cn.welnera.web.components.session;

import static org.junit.jupiter.api.Assertions.*;

import cn.welnera.web.components.session.resolver.OrderHttpSessionIdResolver;
import java.util.function.Consumer;
import java.util.stream.Stream;
import javax.cache.CacheManager;
import javax.cache.Caching;
import javax.cache.configuration.MutableConfiguration;
import javax.servlet.http.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.springframework.cache.concurrent.ConcurrentMapCacheManager;
import org.springframework.mock.web.*;
import org.springframework.session.SessionRepository;
import org.springframework.session.web.http.*;

class SessionRepositoryFilterTest {

	static Stream<SessionRepository<CacheSession>> repositories() throws Exception {
		CacheManager cm = Caching.getCachingProvider("org.ehcache.jsr107.EhcacheCachingProvider").getCacheManager();
		// The JCache cache is created under the name session-cache, typed String to CacheSession,
		// before the repository is set up.
		cm.createCache("session-cache", new MutableConfiguration<String, CacheSession>().setTypes(String.class, CacheSession.class));
		JCacheCacheSessionRepository j = new JCacheCacheSessionRepository(cm);
		SpringCacheSessionRepository s = new SpringCacheSessionRepository(new ConcurrentMapCacheManager());
		// afterPropertiesSet is called by hand because these repositories are built outside a
		// Spring context.
		j.afterPropertiesSet();
		s.afterPropertiesSet();
		return Stream.of(j, s);
	}

	static MockHttpServletResponse call(SessionRepositoryFilter<?> f, MockHttpServletRequest req, Consumer<HttpServletRequest> body) throws Exception {
		MockHttpServletResponse res = new MockHttpServletResponse();
		// The filter commits the session after the lambda returns, and that commit is when the
		// session id header is written to the response.
		f.doFilter(req, res, (rq, rs) -> body.accept((HttpServletRequest) rq));
		return res;
	}

	static MockHttpServletRequest token(String id) {
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.addHeader("X-Auth-Token", id);
		return req;
	}

	static Object seen(SessionRepositoryFilter<?> f, MockHttpServletRequest req) throws Exception {
		Object[] v = new Object[1];
		call(f, req, r -> {
			HttpSession s = r.getSession(false);
			// getSession(false) makes a missing or expired session read as null instead of
			// creating a new one.
			v[0] = s == null ? null : s.getAttribute("k");
		});
		return v[0];
	}

	@ParameterizedTest
	@MethodSource("repositories")
	void keepsExpiresDeletesAndFollowsIdChange(SessionRepository<CacheSession> repo) throws Exception {
		SessionRepositoryFilter<CacheSession> f = new SessionRepositoryFilter<>(repo);
		f.setHttpSessionIdResolver(HeaderHttpSessionIdResolver.xAuthToken());
		// A request without an id gets a new session, and its id comes back in the X-Auth-Token
		// header.
		String id = call(f, new MockHttpServletRequest(), r -> r.getSession().setAttribute("k", "v")).getHeader("X-Auth-Token");
		assertEquals("v", seen(f, token(id)));

		// After changeSessionId, the old id finds nothing while the new id carries the same
		// attributes.
		String changed = call(f, token(id), HttpServletRequest::changeSessionId).getHeader("X-Auth-Token");
		assertNull(seen(f, token(id)));
		assertEquals("v", seen(f, token(changed)));

		call(f, token(changed), r -> r.getSession().invalidate());
		assertNull(seen(f, token(changed)));

		String expiring = call(f, new MockHttpServletRequest(), r -> {
			r.getSession().setAttribute("k", "v");
			// With a maximum inactive interval of 0, the test expects the very next lookup to find
			// no session.
			r.getSession().setMaxInactiveInterval(0);
		}).getHeader("X-Auth-Token");
		assertNull(seen(f, token(expiring)));
	}

	@Test
	void resolvesCookieThenHeaderThenParameter() throws Exception {
		SpringCacheSessionRepository repo = new SpringCacheSessionRepository(new ConcurrentMapCacheManager());
		repo.afterPropertiesSet();
		SessionRepositoryFilter<CacheSession> f = new SessionRepositoryFilter<>(repo);
		f.setHttpSessionIdResolver(new OrderHttpSessionIdResolver());
		MockHttpServletResponse res = call(f, new MockHttpServletRequest(), r -> r.getSession().setAttribute("k", "v"));
		String id = res.getHeader("X-Auth-Token");

		MockHttpServletRequest req = token("bad");
		// The session cookie from the first response wins over a wrong header.
		req.setCookies(res.getCookie("SESSION"));
		assertEquals("v", seen(f, req));
		req = token(id);
		// A cookie with an unknown value still wins over a correct header, so nothing is found.
		req.setCookies(new Cookie("SESSION", "YmFk"));
		assertNull(seen(f, req));
		req = token(id);
		// The header wins over a wrong SESSIONID parameter.
		req.setParameter("SESSIONID", "bad");
		assertEquals("v", seen(f, req));
		req = new MockHttpServletRequest();
		// With neither cookie nor header, the SESSIONID parameter alone finds the session.
		req.setParameter("SESSIONID", id);
		assertEquals("v", seen(f, req));
	}
}
