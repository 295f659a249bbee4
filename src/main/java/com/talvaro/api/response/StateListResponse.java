/*
 * Response wrapper whose result is a list of State entries, null until set.
 */
package com.talvaro.api.response;

import com.talvaro.api.model.State;
import java.util.ArrayList;

/**
 * <b>Filename:</b> StateListResponse.java<br />
 *
 */
public class StateListResponse extends BaseResponse {

	/**
	 * Constructs a new StateListResponse.java.
	 */
	public StateListResponse() {
	}

	public ArrayList<State> result;
}
