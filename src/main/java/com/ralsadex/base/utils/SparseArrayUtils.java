package com.ralsadex.base.utils;

import android.util.SparseArray;

import java.util.List;

public class SparseArrayUtils {
    public static <E> List<E> toList(SparseArray<E> sparseArray) {
        return CollectionUtils.toList(sparseArray);
    }
}
