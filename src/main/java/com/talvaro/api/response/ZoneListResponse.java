package com.talvaro.api.response;

import com.talvaro.api.model.Zone;
import java.util.ArrayList;

/**
 * <b>Filename:</b> ZoneListResponse.java<br />
 *
 */
public class ZoneListResponse extends BaseResponse {

	// API Response

	public ArrayList<Zone> result;
}
