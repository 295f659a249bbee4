package com.talvaro.api.response;

import com.talvaro.api.model.BloggerInfo;

/**
 * <b>Filename:</b> BloggerResponse.java<br />
 *
 */
public class BloggerResponse extends BaseResponse {

	// API response

	public BloggerInfo result;
}
