package com.talvaro.sorting;

import com.talvaro.model.receivefromserver.FourSquare;

import java.util.Comparator;

/**
 * {@link Comparator} of  {@link com.talvaro.model.receivefromserver.FourSquare} to order four squares by display order.
 */
public class FourSquareOrderComparator implements Comparator<FourSquare> {
    /**
     * Compares two given items.
     *
     * @param o1 item 1 to compare with
     * @param o2 item 2 to compare with
     * @return returns 0 if both items are equal or returns -1 if object 2 is greater than object 1 or otherwise 1
     */
    @Override
    public int compare(FourSquare o1, FourSquare o2) {
        // Ordering is numeric by displayOrder.
        return (Integer.compare(o1.displayOrder, o2.displayOrder));
    }
}
