/*
 * Plain holder of a category name and its list of Branch objects, returned by
 * BranchCategoryResponse.
 */
package com.talvaro.api.model;

import java.util.ArrayList;

/**
 * <b>Filename:</b> BranchCategory.java<br />
 *
 */
public class BranchCategory {

	public String catName;

	public ArrayList<Branch> branchList;
}
