/*
 * Both methods share one Gson instance, which Gson allows across threads. Errors in reading or
 * writing JSON come from Gson unchanged.
 */
package cn.zensaro.common.util;

import com.google.gson.Gson;

/** JSON (de)serialization with Gson. */
public final class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
