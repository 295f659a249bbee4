package com.talvaro.api.response;

import com.talvaro.api.model.AppConfig;

/**
 * <b>Filename:</b> ConfigResponse.java<br />
 *
 */
public class ConfigResponse extends BaseResponse {

	/**
	 * Constructs a new ConfigResponse.java.
	 */
	public ConfigResponse() {
	}

	/**
	 * Read values through AppConfig.getConfiguration, which returns null when absent.
	 */
	public AppConfig result;
}
