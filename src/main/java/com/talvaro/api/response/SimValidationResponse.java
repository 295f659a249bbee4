/*
 * Response wrapper returning SIM check results through the inner SimInfo class, which holds
 * boolean flags, an int and a type string.
 */
package com.talvaro.api.response;

/**
 * <b>Filename:</b> SimValidationResponse.java<br />
 *
 */
public class SimValidationResponse extends BaseResponse {

	// API Response

	public SimInfo result;

	// SimInfo

	public class SimInfo {

		public boolean valid;

		public boolean bundled;

		public int mcid;

		public String simType;

		public boolean willOverwrite;
	}
}
