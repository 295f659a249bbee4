/*
 * Response wrapper returning a member profile through the inner Profile2 class, which nests an
 * Address2 and a list of SnsAccount entries.
 */
package com.talvaro.api.response;

import com.talvaro.api.model.SnsAccount;
import java.util.ArrayList;

/**
 * <b>Filename:</b> ProfileResponse.java<br />
 *
 */
public class ProfileResponse extends BaseResponse {

	// API Response

	public Profile2 result;

	// Profile

	public class Profile2 {

		public String memberNumber;

		public String mid;

		public String email;

		public String nationCode;

		public String title;

		public String surname;

		public String givename;

		/**
		 * Date of birth and year of birth are separate strings, and nothing here keeps them
		 * consistent.
		 */
		public String dateOfBirth;

		/**
		 * A string rather than a boolean, so its accepted values are not fixed here.
		 */
		public String isReceiveNews;

		public String gender;

		public String mobileCountryCode;

		public String mobile;

		public String travelDocId;

		public String yearOfBirth;

		public ArrayList<SnsAccount> sns;

		public Address2 address;
	}

	// Address

	public class Address2 {

		public String address1;

		public String address2;

		public String stateCode;

		public String countryCode;
	}
}
