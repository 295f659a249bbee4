package com.talvaro.model.sendtoserver;

/**
 * TopBanner model
 */
public class TopBannerToServer {
    public String order;

    /**
     * Default Constructor
     *
     * @param porder       banner order value.
     */
    public TopBannerToServer(String porder) {
        // Stored as given, so a null porder leaves order null.
        order = porder;
    }
}
