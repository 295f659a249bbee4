package com.talvaro.api.response;

import com.talvaro.api.model.ActivatedImage;
import java.util.ArrayList;

/**
 * <b>Filename:</b> ImageListResponse.java<br />
 *
 */
public class ImageListResponse extends BaseResponse {

	// API response

	public ArrayList<ActivatedImage> result;
}
