/*
 * Response wrapper for one page of Branch entries, with the same fields as BranchListResponse, yet
 * its inner Pagination is a separate, incompatible type.
 */
package com.talvaro.api.response;

import com.talvaro.api.model.Branch;
import java.util.ArrayList;

/**
 * <b>Filename:</b> BranchPagedResponse.java<br />
 *
 */
public class BranchPagedResponse extends BaseResponse {

	// API Response

	public Pagination page;

	public ArrayList<Branch> result;

	// Pagination

	public class Pagination {
		public boolean lastPage;
		public int total;
	}
}
