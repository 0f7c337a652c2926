/*
 * A contract of get, put, clear and a snapshot of the values, with no rule for eviction.
 */
package cn.zensaro.core.cache;

import java.util.Collection;

/** An in-memory cache. */
public interface Cache<K, V> {
    V get(K key);

    void put(K key, V value);

    void clear();

    /** A snapshot of the cached values. */
    Collection<V> values();
}
