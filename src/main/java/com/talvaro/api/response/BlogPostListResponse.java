package com.talvaro.api.response;

import com.talvaro.api.model.BlogPost;
import java.util.List;

/**
 * <b>Filename:</b> BlogPostListResponse.java<br />
 *
 */
public class BlogPostListResponse extends BaseResponse {

	// API response

	public List<BlogPost> result;
}
