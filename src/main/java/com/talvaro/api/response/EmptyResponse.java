package com.talvaro.api.response;

/**
 * <b>Filename:</b> EmptyResponse.java<br />
 *
 */
public class EmptyResponse extends BaseResponse {

	/**
	 * Constructs a new EmptyResponse.java.
	 */
	public EmptyResponse() {
	}
}
