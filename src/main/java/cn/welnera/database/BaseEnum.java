/*
 * Contract for enums exposing a typed key, a description and key matching.
 */
package cn.welnera.database;

/**
 * 基本枚举定义
 */
public interface BaseEnum<K> {
    boolean eq(K key);

    K getKey();

    String getDesc();
}
