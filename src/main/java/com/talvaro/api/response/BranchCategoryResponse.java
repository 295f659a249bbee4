/*
 * Response wrapper returning one BranchCategory plus paging info in its own inner Pagination
 * class, a type separate from the identical ones in the branch list responses.
 */
package com.talvaro.api.response;

import com.talvaro.api.model.BranchCategory;

/**
 * <b>Filename:</b> BranchCategoryResponse.java<br />
 *
 */
public class BranchCategoryResponse extends BaseResponse {

	// API Response

	public Pagination page;

	public BranchCategory result;

	// Pagination

	public class Pagination {
		public boolean lastPage;
		public int total;
	}
}
