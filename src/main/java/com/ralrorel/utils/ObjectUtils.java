package com.ralrorel.utils;

/**
 * Null-safe helpers for objects.
 */
public class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * Compares two Comparable objects; null sorts before any object, two nulls are equal.
     */
    public static <T extends Comparable<? super T>> int compare(T lhs, T rhs) {
        if (lhs == rhs) {
            return 0;
        }
        if (lhs == null) {
            return -1;
        }
        if (rhs == null) {
            return 1;
        }
        return lhs.compareTo(rhs);
    }
}
