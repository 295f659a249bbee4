/*
 * Response wrapper returning one data plan record through the inner DataPlan class.
 */
package com.talvaro.api.response;

/**
 * <b>Filename:</b> DataPlanResponse.java<br />
 *
 */
public class DataPlanResponse extends BaseResponse {

	// API Response

	public DataPlan result;

	// Data Plan

	public class DataPlan {

		public String mid;

		public String sid;

		public String pid;

		public String data;

		/**
		 * An int with no range check here.
		 */
		public int percentage;


		public String formattedActivateDatetime;


		public String formattedExpiryDatetime;

		public String planValidityDays;
	}
}
