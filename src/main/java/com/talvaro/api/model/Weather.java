/*
 * Weather data that also carries BaseResponse's result code and message, nested in
 * WeatherResponse.
 */
package com.talvaro.api.model;

import com.talvaro.api.response.BaseResponse;

/**
 * <b>Filename:</b> Weather.java<br />
 *
 */
public class Weather extends BaseResponse {

	public String icon;

	public double temperature;
}
