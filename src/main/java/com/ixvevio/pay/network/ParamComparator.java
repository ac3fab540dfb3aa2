/*
 * Orders strings alphabetically, ignoring case, so "amount" sorts before "Body"; compare casts
 * both arguments to String and throws ClassCastException for anything else.
 */
package com.ixvevio.pay.network;

import java.util.Comparator;

/**
 * 按字母顺序排序（不区分大小写）
 */
class ParamComparator implements Comparator {
    protected int compareStrings(String s1, String s2) {
        return s1.compareToIgnoreCase(s2);
    }

    public int compare(Object o1, Object o2) {
        String t1 = (String) o1;
        String t2 = (String) o2;
        return compareStrings(t1, t2);
    }
}
