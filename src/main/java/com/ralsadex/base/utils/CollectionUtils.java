/*
 * Set-style helpers for Android SparseArray and List: subtract and merge combine arrays by integer
 * key, toList collects values, and intersect keeps shared list elements.
 */
package com.ralsadex.base.utils;

import android.util.SparseArray;

import com.ralsadex.framework.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtils {
    /**
     * Returns sparseArray1 itself, not a copy, when either argument is null or empty; otherwise
     * returns a clone with every key of sparseArray2 removed, e.g. keys {1,2,3} minus {2,5} gives
     * {1,3}.
     */
    public static <E> SparseArray<E> subtract(SparseArray<E> sparseArray1, SparseArray<E> sparseArray2) {
        SparseArray<E> sparseArray = sparseArray1;
        if (!(sparseArray1 == null || sparseArray1.size() == 0 || sparseArray2 == null || sparseArray2.size() == 0)) {
            sparseArray = sparseArray1.clone();
            int size = sparseArray2.size();
            for (int i = 0; i < size; i++) {
                sparseArray.remove(sparseArray2.keyAt(i));
            }
        }
        return sparseArray;
    }

    public static <E> List<E> toList(SparseArray<E> sparseArray) {
        List<E> list = null;
        // Null or empty input yields null rather than an empty list.
        if (!(sparseArray == null || sparseArray.size() == 0)) {
            int size = sparseArray.size();
            list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                list.add(sparseArray.valueAt(i));
            }
        }
        return list;
    }

    // Elements of list that also occur in list2, in the order of list.
    public static <E> List<E> intersect(List<E> list, List<E> list2) {
        List<E> result = null;
        if (!(ListUtils.isEmpty((List) list) || ListUtils.isEmpty((List) list2))) {
            // The first removeAll finds the items list2 lacks, and the second removes those from a
            // copy, so duplicates survive: list [a,b,a] with list2 [a] gives [b], then [a,a].
            List<E> difference = new ArrayList<>(list);
            difference.removeAll(list2);
            result = new ArrayList<>(list);
            result.removeAll(difference);
        }
        return result;
    }

    /**
     * Writes into the first array in place, and values from sparseArray2 replace those under equal
     * keys.
     */
    public static <E> SparseArray<E> merge(SparseArray<E> sparseArray, SparseArray<E> sparseArray2) {
        if (sparseArray2 != null) {
            if (sparseArray == null) {
                sparseArray = sparseArray2.clone();
            } else {
                int size = sparseArray2.size();
                for (int i = 0; i < size; i++) {
                    sparseArray.put(sparseArray2.keyAt(i), sparseArray2.valueAt(i));
                }
            }
            return sparseArray;
        }
        throw new IllegalArgumentException("src must not be null!");
    }
}
