/*
 * Null-tolerant helpers: nonNull turns null into an empty list, and isEmpty treats null as empty.
 */
package com.syvaria.tracking;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CollectionUtil {
    public static <T> List<T> nonNull(List<T> list) {
        // The empty list is immutable, so callers must not add to the list returned for null.
        return list == null ? Collections.<T>emptyList() : list;
    }

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }
}
