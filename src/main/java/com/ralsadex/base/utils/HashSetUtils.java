/*
 * Returns a new empty HashSet whose element type the caller infers.
 */
package com.ralsadex.base.utils;

import java.util.HashSet;

public final class HashSetUtils {
    public static <E> HashSet<E> create() {
        return new HashSet();
    }
}
