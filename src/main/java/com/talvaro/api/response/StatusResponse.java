package com.talvaro.api.response;

/**
 * <b>Filename:</b> StatusResponse.java<br />
 *
 */
public class StatusResponse extends BaseResponse {
}
