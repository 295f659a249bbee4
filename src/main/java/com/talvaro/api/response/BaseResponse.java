package com.talvaro.api.response;

import java.io.Serializable;

/**
 * <b>Filename:</b> BaseResponse.java<br />
 *
 */

public class BaseResponse implements Serializable {

	/**
	 * Constructs a new BaseResponse.java.
	 */
	public BaseResponse() {
	}


	/** Properties */
	public int resultCode;

	/**
	 * Defaults to null, and resultCode to 0, when never assigned.
	 */
	public String responseMessage;
}
