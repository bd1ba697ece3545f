/*
 * Notified on the main thread each time an executor pass has emptied the request queue.
 */
package com.belberio.equalizerplus.communication.internet.request;

public interface OnRequestsProceeded {
	public void onRequestsProceeded();
}
