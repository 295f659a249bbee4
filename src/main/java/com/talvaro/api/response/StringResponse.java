package com.talvaro.api.response;

/**
 * <b>Filename:</b> StringResponse.java<br />
 *
 */
public class StringResponse extends BaseResponse {

	// API response

	public String result;
}
