/*
 * Response wrapper whose result is an int, so an unset count reads as 0.
 */
package com.talvaro.api.response;

/**
 * <b>Filename:</b> CountResponse.java<br />
 *
 */
public class CountResponse extends BaseResponse {

	public int result;
}
