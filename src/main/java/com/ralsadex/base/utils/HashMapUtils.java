/*
 * Returns a new empty HashMap whose key and value types are inferred.
 */
package com.ralsadex.base.utils;

import java.util.HashMap;

public final class HashMapUtils {
    public static <K, V> HashMap<K, V> create() {
        return new HashMap();
    }
}
