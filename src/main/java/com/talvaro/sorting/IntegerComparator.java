package com.talvaro.sorting;

import java.util.Comparator;

/**
 * {@link Comparator} of list positions, largest first, so that removing them one by one leaves the
 * positions still to remove unchanged.
 */
public class IntegerComparator implements Comparator<Integer> {
    @Override
    public int compare(Integer o1, Integer o2) {
        return o2.compareTo(o1);
    }
}
