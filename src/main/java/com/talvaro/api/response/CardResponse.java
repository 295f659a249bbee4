/*
 * Response wrapper returning one card record through the inner CardInfo class, whose activated and
 * primary flags are booleans.
 */
package com.talvaro.api.response;

/**
 * <b>Filename:</b> CardResponse.java<br />
 *
 */
public class CardResponse extends BaseResponse {

	// API Response

	public CardInfo result;

	// CardInfo

	public class CardInfo {

		public String sid;

		public String image;

		public boolean activated;

		public boolean primary;
	}
}
