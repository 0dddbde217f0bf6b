/*
 * Returns a new empty ArrayList whose element type the caller's context infers.
 */
package com.ralsadex.base.utils;

import java.util.ArrayList;

public final class ArrayListUtils {
    public static <E> ArrayList<E> create() {
        return new ArrayList();
    }
}
