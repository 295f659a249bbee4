/*
 * Response wrapper whose result groups advertisements into three single entries and five lists.
 */
package com.talvaro.api.response;

import com.talvaro.api.model.Advertisement;
import java.util.ArrayList;

/**
 * <b>Filename:</b> AdvertisementResponse.java<br />
 *
 */
public class AdvertisementResponse extends BaseResponse {

	/**
	 * Constructs a new AdvertisementResponse.java.
	 */
	public AdvertisementResponse() {
	}

	/**
	 * Advertisements is an inner, non-static class, so creating one directly needs an enclosing
	 * AdvertisementResponse instance.
	 */
	public Advertisements result;

	/** Advertisements */
	public class Advertisements {

		public Advertisement splashAdvertisement;

		public Advertisement pageSplashAdvertisement;

		public Advertisement categorySplashAdvertisement;

		public ArrayList<Advertisement> listingAdvertisementList;

		public ArrayList<Advertisement> bannerAdvertisementList;

		public ArrayList<Advertisement> rotateAdvertisementList;

		/**
		 * Despite the singular name, this is a list like the other list fields.
		 */
		public ArrayList<Advertisement> dataUsageAdvertisement;

		public ArrayList<Advertisement> fullScreenAdvertisementList;
	}
}
