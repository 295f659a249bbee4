/*
 * Response wrapper whose result is a list of Bookmark entries, with no paging fields, unlike
 * InboxResponse.
 */
package com.talvaro.api.response;

import com.talvaro.api.model.Bookmark;
import java.util.List;

/**
 * <b>Filename:</b> BookmarkListResponse.java<br />
 *
 */
public class BookmarkListResponse extends BaseResponse {

	/**
	 * Constructs a new BookmarkListResponse.java.
	 */
	public BookmarkListResponse() {
	}

	public List<Bookmark> result;
}
