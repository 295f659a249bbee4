/*
 * Response wrapper whose result is a single string, with no parsing here.
 */
package com.talvaro.api.response;

/**
 * <b>Filename:</b> CodeResponse.java<br />
 *
 */
public class CodeResponse extends BaseResponse {

	public String result;
}
