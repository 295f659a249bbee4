package com.talvaro.api.response;

/**
 * <b>Filename:</b> AckResponse.java<br />
 *
 */
public class AckResponse extends BaseResponse {

	/**
	 * Constructs a new AckResponse.java.
	 */
	public AckResponse() {
	}
}
