/*
 * Groups a list of highlight promotions with a list of blog posts, both kept by reference; either
 * may be null if the caller passes null.
 */
package com.talvaro.model.receivefromserver;

import java.util.ArrayList;

public class HighlightPromotionAPI {
	public ArrayList <HighlightPromotion> highlightPromotionList;
	public ArrayList <BlogPost> blogPostList;
	
	public HighlightPromotionAPI (ArrayList <HighlightPromotion> highlightPromotionList, ArrayList<BlogPost> blogPostList) {
		this.highlightPromotionList = highlightPromotionList;
		this.blogPostList = blogPostList;
	}
}
