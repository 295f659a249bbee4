package com.talvaro.api.response;

import com.talvaro.api.model.BlogPost;
import java.util.List;

/**
 * <b>Filename:</b> BlogPostSearchResponse.java<br />
 *
 */
public class BlogPostSearchResponse extends BaseResponse {

	// API response

	public List<BlogPost> result;
}
