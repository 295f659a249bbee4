package com.talvaro.api.response;

/**
 * <b>Filename:</b> LoginResponse.java<br />
 *
 */
public class LoginResponse extends BaseResponse {

	// API Response

	public Token result;

	// Token

	public class Token {

		/**
		 * Both result and this token stay null until something assigns them.
		 */
		public String accessToken;
	}
}
