package com.talvaro.api.response;

import com.talvaro.api.model.Nation;
import java.util.ArrayList;

/**
 * <b>Filename:</b> NationListResponse.java<br />
 *
 */
public class NationListResponse extends BaseResponse {

	// API Response

	public ArrayList<Nation> result;
}
