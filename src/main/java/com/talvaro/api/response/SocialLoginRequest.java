/*
 * Despite its name it extends BaseResponse, so it also carries a result code and message.
 */
package com.talvaro.api.response;

/**
 * <b>Filename:</b> SocialLoginRequest.java<br />
 *
 */

public class SocialLoginRequest extends BaseResponse {

	public String uid;

	public String loginType;

	public String email;
}
