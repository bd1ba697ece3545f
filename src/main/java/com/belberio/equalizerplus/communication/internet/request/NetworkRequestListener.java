/*
 * Callback pair for a request's outcome: an error code and message, or the result data.
 */
package com.belberio.equalizerplus.communication.internet.request;

public interface NetworkRequestListener {

	public void onRequestError(int errorCode, String message);
	
	public void onRequestSuccess(Object data);
	
}
