package com.talvaro.api.response;

import com.talvaro.api.model.PrimaryImage;
import java.util.ArrayList;

/**
 * <b>Filename:</b> PrimaryImageListResponse.java<br />
 *
 */
public class PrimaryImageListResponse extends BaseResponse {

	// API response

	public ArrayList<PrimaryImage> result;
}
