/*
 * Callback that receives either a response body string or an error string.
 */
package com.zaltaro.network;

public interface NetworkResponseListener{
	public void error(String response);
	public void response(String response);
}
