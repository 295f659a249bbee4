package com.talvaro.api.response;

/**
 * <b>Filename:</b> TextResponse.java<br />
 *
 */
public class TextResponse extends BaseResponse {

	/**
	 * Constructs a new TextResponse.java.
	 */
	public TextResponse() {
	}

	/**
	 * Null unless assigned; no default text is supplied here.
	 */
	public String result;
}
