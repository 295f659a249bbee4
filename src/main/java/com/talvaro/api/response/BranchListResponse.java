/*
 * Response wrapper for one page of Branch entries with paging info, with the same fields as
 * BranchPagedResponse but a distinct Pagination type.
 */
package com.talvaro.api.response;

import com.talvaro.api.model.Branch;
import java.util.ArrayList;

/**
 * <b>Filename:</b> BranchListResponse.java<br />
 *
 */
public class BranchListResponse extends BaseResponse {

	// API Response

	public Pagination page;

	public ArrayList<Branch> result;

	// Pagination

	public class Pagination {
		public boolean lastPage;
		public int total;
	}
}
