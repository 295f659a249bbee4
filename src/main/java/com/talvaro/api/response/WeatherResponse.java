package com.talvaro.api.response;

import com.talvaro.api.model.Weather;

/**
 * <b>Filename:</b> WeatherResponse.java<br />
 *
 */
public class WeatherResponse extends BaseResponse {

	/**
	 * Constructs a new WeatherResponse.java.
	 */
	public WeatherResponse() {
	}

	/**
	 * Null until assigned; check it before reading icon or temperature.
	 */
	public Weather result;
}
