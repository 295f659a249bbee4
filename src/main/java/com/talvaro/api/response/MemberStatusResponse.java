package com.talvaro.api.response;

import com.talvaro.api.model.Member;

/**
 * <b>Filename:</b> MemberStatusResponse.java<br />
 *
 */
public class MemberStatusResponse extends BaseResponse {

	// API Response

	public Member result;
}
