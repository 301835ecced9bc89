/*
 * A process-wide key/value store held in a static HashMap, with no expiry or size limit. put
 * replaces any value already under the same key, and get returns null for a missing key.
 */
package com.obtavel.zresale.util;

import java.util.HashMap;
import java.util.Map;

public class MemoryCache {
    private static Map<String, Object> cache = new HashMap<>();


    public static void put(String key, Object object) {
        cache.put(key, object);
    }

    public static Object get(String key) {
        return cache.get(key);
    }

    public static void remove(String key, String... keys) {
        cache.remove(key);

        // The first key is removed first, then each extra key; a null varargs array is skipped.
        if (keys != null && keys.length > 0) {
            for (String item : keys) {
                cache.remove(item);
            }
        }
    }
}
