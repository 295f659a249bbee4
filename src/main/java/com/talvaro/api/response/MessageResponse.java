/*
 * Response wrapper whose result is a single string.
 */
package com.talvaro.api.response;

/**
 * <b>Filename:</b> MessageResponse.java<br />
 *
 */
public class MessageResponse extends BaseResponse {

	public String result;
}
