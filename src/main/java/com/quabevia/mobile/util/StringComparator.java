/*
 * A raw comparator that casts both arguments to String and orders them lexicographically, so any
 * other argument type throws ClassCastException.
 */
package com.quabevia.mobile.util;

import java.util.Comparator;

/**
 * 字符串比较器
 */
class StringComparator implements Comparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        String arg1 = (String) obj1;
        String arg2 = (String) obj2;
        return arg1.compareTo(arg2);
    }
}
