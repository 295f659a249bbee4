/*
 * Response wrapper returning one page of InboxMessage entries, with its own Pagination holder for
 * the last-page flag and the total.
 */
package com.talvaro.api.response;

import com.talvaro.api.model.InboxMessage;
import java.util.ArrayList;

/**
 * <b>Filename:</b> InboxResponse.java<br />
 *
 */
public class InboxResponse extends BaseResponse {

	/**
	 * Constructs a new InboxResponse.java.
	 */
	public InboxResponse() {
	}

	public Pagination page;

	public ArrayList<InboxMessage> result;

	// Pagination

	public class Pagination {
		public boolean lastPage;
		public int total;
	}
}
