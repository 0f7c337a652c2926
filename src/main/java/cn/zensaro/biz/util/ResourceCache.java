/*
 * getInstance creates the single instance on its first call, under the class lock. clear empties
 * the map from media id to local path.
 */
package cn.zensaro.biz.util;

import java.util.HashMap;
import java.util.Map;

/** The local paths of media already fetched, by media id. */
public final class ResourceCache {
    private static ResourceCache instance;

    private final Map<String, String> paths = new HashMap<>();

    private ResourceCache() {
    }

    public static synchronized ResourceCache getInstance() {
        if (instance == null) {
            instance = new ResourceCache();
        }
        return instance;
    }

    public synchronized void clear() {
        paths.clear();
    }
}
