package com.talvaro.api.response;

import com.talvaro.api.model.BlogPost;

/**
 * <b>Filename:</b> BlogPostResponse.java<br />
 *
 */
public class BlogPostResponse extends BaseResponse {

	// API response

	public BlogPost result;
}
