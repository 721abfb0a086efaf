/*
 * Shiro cache manager that hands out one RedisCache per name. All of them share a single
 * RedisTemplate built in afterPropertiesSet, so the connection factory must be set before that
 * call. The timeout must also be set before a cache is first requested, because each cache keeps
 * the timeout it was created with.
 */
package cn.welnera.web.components.shiro.cache.redis;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.shiro.cache.Cache;
import org.apache.shiro.cache.CacheException;
import org.apache.shiro.cache.CacheManager;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;

public class RedisCacheManage implements CacheManager, InitializingBean {
  /**
   * With ConcurrentHashMap and computeIfAbsent, concurrent requests for the same name get the same
   * instance.
   */
  private final Map<String, RedisCache<?, ?>> caches = new ConcurrentHashMap<>();
  private RedisConnectionFactory connectionFactory;
  private RedisTemplate<String, Object> template;
  private Duration timeout;


  public RedisConnectionFactory getConnectionFactory() {
    return connectionFactory;
  }

  public void setConnectionFactory(RedisConnectionFactory connectionFactory) {
    this.connectionFactory = connectionFactory;
  }

  public Duration getTimeout() {
    return timeout;
  }

  public void setTimeout(Duration timeout) {
    this.timeout = timeout;
  }

  @Override
  public <K, V> Cache<K, V> getCache(String name) throws CacheException {
    // The cache name becomes the key prefix. Changing the timeout later does not affect caches
    // already created.
    return (Cache<K, V>) caches.computeIfAbsent(name, k -> new RedisCache<>(template, name, timeout));
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    // Keys are plain strings so that the "prefix:*" patterns match. Values use Java serialization,
    // so cached objects must be Serializable.
    template = new RedisTemplate<>();
    template.setHashValueSerializer(RedisSerializer.java());
    template.setHashKeySerializer(RedisSerializer.string());
    template.setValueSerializer(RedisSerializer.java());
    template.setKeySerializer(RedisSerializer.string());
    template.setConnectionFactory(connectionFactory);
    // This initializes the template and fails if no connection factory was set. Without this call
    // the template cannot be used.
    template.afterPropertiesSet();
  }
}
