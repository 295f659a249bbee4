package com.talvaro.api.response;

import com.talvaro.api.model.Branch;

/**
 * <b>Filename:</b> BranchResponse.java<br />
 *
 */
public class BranchResponse extends BaseResponse {

	// API response

	public Branch result;
}
