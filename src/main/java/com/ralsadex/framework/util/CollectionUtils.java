package com.ralsadex.framework.util;

import java.util.Collection;

public class CollectionUtils {
	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}
}
