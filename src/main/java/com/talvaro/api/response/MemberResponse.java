package com.talvaro.api.response;

import com.talvaro.api.model.Member;

/**
 * <b>Filename:</b> MemberResponse.java<br />
 *
 */
public class MemberResponse extends BaseResponse {

	// Member response

	public Member result;
}
