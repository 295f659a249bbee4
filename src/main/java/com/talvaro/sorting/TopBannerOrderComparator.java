package com.talvaro.sorting;

import com.talvaro.model.receivefromserver.TopBanner;

import java.util.Comparator;

/**
 * {@link Comparator} of  {@link com.talvaro.model.receivefromserver.TopBanner} to order banners by advertisement id.
 */
public class TopBannerOrderComparator implements Comparator<TopBanner> {
    /**
     * Compares two given items.
     *
     * @param o1 item 1 to compare with
     * @param o2 item 2 to compare with
     * @return returns 0 if both items are equal or returns -1 if object 2 is greater than object 1 or otherwise 1
     */
    @Override
    public int compare(TopBanner o1, TopBanner o2) {
        // Ids are parsed so ordering is numeric, putting "9" before "10"; a null or non-numeric id
        // throws NumberFormatException.
        Integer o1Int = Integer.parseInt(o1.advertisement_id);
        Integer o2Int = Integer.parseInt(o2.advertisement_id);
        return (o1Int.compareTo(o2Int));
    }
}
