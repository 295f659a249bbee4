package com.talvaro.api.response;

/**
 * <b>Filename:</b> ActionResponse.java<br />
 *
 */
public class ActionResponse extends BaseResponse {

	/**
	 * Constructs a new ActionResponse.java.
	 */
	public ActionResponse() {
	}
}
