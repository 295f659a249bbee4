package com.talvaro.api.response;

/**
 * <b>Filename:</b> ValueResponse.java<br />
 *
 */
public class ValueResponse extends BaseResponse {

	// API Response

	public String result;
}
