package com.talvaro.api.response;

import com.talvaro.api.model.MainMenu;

/**
 * <b>Filename:</b> MenuResponse.java<br />
 *
 */
public class MenuResponse extends BaseResponse {

	// API Response
	
	public MainMenu result;
}
