/*
 * Wraps a list of branches with a page number; the list is kept by reference.
 */
package com.talvaro.model.receivefromserver;

import java.util.ArrayList;

public class BranchWithPage {
	public ArrayList <Branch> branches;
	public int page;
	
	public BranchWithPage (ArrayList<Branch> branches, int page) {
		this.branches = branches;
		this.page = page;
	}

}
