/*
 * Spring Session implementation kept by value in a cache. Every Session method forwards to a
 * wrapped MapSession, and originalId adds the id the session was last saved under. originalId
 * starts equal to the new id and changeSessionId leaves it alone, so after an id change getId and
 * getOriginalId differ until setOriginalId is called. Serializing a session also needs every
 * attribute value to be serializable.
 */
package cn.welnera.web.components.session;

import java.io.Serializable;
import java.time.Duration;
import java.time.Instant;
import java.util.Set;

import org.springframework.session.MapSession;
import org.springframework.session.Session;

/**
 * 保存在缓存中的 Session（按值存储，需可序列化）
 */
public class CacheSession implements Session, Serializable {
    private static final long serialVersionUID = 7160779239673823561L;

    private final MapSession delegate;
    private String originalId;

    public CacheSession() {
        this.delegate = new MapSession();
        this.originalId = delegate.getId();
    }

    public CacheSession(CacheSession session) {
        // The copy gets a new MapSession built from the given session's state and keeps that
        // session's originalId, not its current id.
        this.delegate = new MapSession(session);
        this.originalId = session.getOriginalId();
    }

    /**
     * 最近一次保存时使用的 id
     */
    public String getOriginalId() {
        return originalId;
    }

    public void setOriginalId(String originalId) {
        this.originalId = originalId;
    }

    @Override
    public String getId() {
        return delegate.getId();
    }

    @Override
    public String changeSessionId() {
        return delegate.changeSessionId();
    }

    @Override
    public <T> T getAttribute(String attributeName) {
        return delegate.getAttribute(attributeName);
    }

    @Override
    public Set<String> getAttributeNames() {
        return delegate.getAttributeNames();
    }

    @Override
    public void setAttribute(String attributeName, Object attributeValue) {
        delegate.setAttribute(attributeName, attributeValue);
    }

    @Override
    public void removeAttribute(String attributeName) {
        delegate.removeAttribute(attributeName);
    }

    @Override
    public Instant getCreationTime() {
        return delegate.getCreationTime();
    }

    @Override
    public void setLastAccessedTime(Instant lastAccessedTime) {
        // Expiry is measured from this time; see isExpired.
        delegate.setLastAccessedTime(lastAccessedTime);
    }

    @Override
    public Instant getLastAccessedTime() {
        return delegate.getLastAccessedTime();
    }

    @Override
    public void setMaxInactiveInterval(Duration interval) {
        delegate.setMaxInactiveInterval(interval);
    }

    @Override
    public Duration getMaxInactiveInterval() {
        return delegate.getMaxInactiveInterval();
    }

    /**
     * MapSession reports expiry once the last access time plus the max inactive interval has
     * passed; a negative interval never expires.
     */
    @Override
    public boolean isExpired() {
        return delegate.isExpired();
    }
}
