/*
 * A HashMap with every method locked on the instance. get returns null both for a missing key and
 * for a key stored with null.
 */
package cn.zensaro.core.cache.impl;

import cn.zensaro.core.cache.Cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** A cache kept in a hash map. */
public class HashCache<K, V> implements Cache<K, V> {
    private final Map<K, V> map = new HashMap<>();

    @Override
    public synchronized V get(K key) {
        return map.get(key);
    }

    @Override
    public synchronized void put(K key, V value) {
        map.put(key, value);
    }

    @Override
    public synchronized void clear() {
        map.clear();
    }

    @Override
    public synchronized Collection<V> values() {
        // The copy is made under the lock, so the returned list stays unchanged while others put
        // or clear.
        return new ArrayList<>(map.values());
    }
}
