/*
 * Base class for queued network calls. NetworkRequestManager calls run off the main thread, then
 * reads errorCode to choose between onRequestCompletion and onRequestError. A subclass reports a
 * failure by calling setError with a nonzero code during run.
 */
package com.belberio.equalizerplus.communication.internet.request;

public abstract class NetworkRequest {
	
	/**
	 * A counter shared by all requests. Each new request takes its current value, so ids go 0, 1,
	 * 2 in construction order.
	 */
	private static int uniqueAppId = 0;

	/**
	 * NetworkRequestManager reads 0 as success; any other value routes the request to
	 * onRequestError.
	 */
	protected int errorCode = 0;
	protected String errorMessage = null;
	
	protected int id=0;
	protected NetworkRequestListener requestListener = null; 

	public NetworkRequest() {
		id = uniqueAppId;
		uniqueAppId++;
	}
	
	/**
	 * Called on the executor's background thread. The completion and error callbacks below run
	 * later, on the main thread.
	 */
	public abstract void run();
	public abstract void onRequestCompletion();
	public abstract void onRequestError(int errorCode,String errorMessage);
		
	/**
	 * A appeler lorsqu'il n'y a pas de connexion Internet
	 */
	public void onNoInternetConnection() {
		
	}
	
	public int getId() {
		return id;
	}

	public void setError(int errorCode,String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public NetworkRequestListener getRequestListener() {
		return requestListener;
	}

	public void setRequestListener(NetworkRequestListener requestListener) {
		this.requestListener = requestListener;
	}
	
	
}
