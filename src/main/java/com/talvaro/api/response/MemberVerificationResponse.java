package com.talvaro.api.response;

import com.talvaro.api.model.MemberVerification;

/**
 * <b>Filename:</b> MemberVerificationResponse.java<br>
 *
 */
public class MemberVerificationResponse extends BaseResponse {

	// API Response

	public MemberVerification result;
}
