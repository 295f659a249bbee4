/*
 * Response wrapper whose result is a list of CountryCode entries, null until set.
 */
package com.talvaro.api.response;

import com.talvaro.api.model.CountryCode;
import java.util.ArrayList;

/**
 * <b>Filename:</b> CountryCodeListResponse.java<br />
 *
 */
public class CountryCodeListResponse extends BaseResponse {

	public ArrayList<CountryCode> result;

}
