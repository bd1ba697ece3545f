/*
 * Queues NetworkRequest objects and runs them one at a time on an AsyncTask. addRequest only adds
 * a request to the queue. runPendingRequest starts an executor unless one is already pending or
 * running. The executor drains the queue from its head, runs each request in the background, and
 * publishes it so its completion or error callback runs on the main thread. After each pass the
 * OnRequestsProceeded callback fires, and a new pass starts if requests were added in the
 * meantime. init must supply a Context before any request runs, because the connectivity check
 * uses it.
 */
package com.belberio.equalizerplus.communication.internet.request;

import android.content.Context;
import android.os.AsyncTask;

import com.belberio.equalizerplus.utils.LogUtils;
import com.belberio.equalizerplus.utils.communication.InternetCommunicationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkRequestManager {
	private String TAG = "NetworkRequestManager";
	
	private static NetworkRequestManager instance = null;
	
	private Context context = null;
	private List<NetworkRequest> requestsPending = null;
	private RequestExecutor requestsExecutor = null;

	private OnRequestsProceeded requestsProceededCallback = null;
	
	private NetworkRequestManager() {
		// The list is synchronized because callers add requests from their own thread while the
		// executor removes them in the background.
		requestsPending = Collections.synchronizedList(new ArrayList<NetworkRequest>());
	}
	public static NetworkRequestManager getInstance() {
		if( instance == null ) {
			instance = new NetworkRequestManager();
		}
		return instance;
	}
	
	public void init(Context context) {
		this.context = context;
	}
	
	/**
	 * Only clears the static reference. A running executor still uses this manager's queue, but
	 * its onPostExecute finds the callback through getInstance, which would then create a new
	 * manager with no callback.
	 */
	public void release() {
		instance = null;
	}
	
	public void setOnRequestsProceededCallback(OnRequestsProceeded requestsProceededCallback) {
		this.requestsProceededCallback = requestsProceededCallback;
	}
	
	public OnRequestsProceeded getOnRequestProceededCallback() {
		return this.requestsProceededCallback;
	}
	
	public void addRequest(NetworkRequest newRequest) {
		requestsPending.add(newRequest);
	}
	
	public void removeAllRequests() {
		requestsPending.clear();
	}
	
	public void runPendingRequest() {		
		// A PENDING or RUNNING executor is left alone. Its loop picks up requests added meanwhile,
		// because it continues until the list is empty.
		if( requestsExecutor == null || ( requestsExecutor != null && requestsExecutor.getStatus() == AsyncTask.Status.FINISHED ) ) {
			LogUtils.logDebug(TAG, "In - Running request.");
			requestsExecutor = new RequestExecutor();
			requestsExecutor.execute( (Void)null );
			LogUtils.logDebug(TAG, "Request callback: " + this.requestsProceededCallback );
		}
	}
	
	private class RequestExecutor extends AsyncTask<Void, NetworkRequest, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			int requestProceeded = 0;
	        LogUtils.logDebug(TAG, "Running request : " + requestsPending.size() + " requests to proceed.");
	        while(true) {
	        	NetworkRequest currentRequest;
	        	// The lock covers only the empty check and the read of the head. The head is
	        	// removed after it runs, so a request added while another is running is handled in
	        	// the same pass.
	        	synchronized (requestsPending) {
	        		if (requestsPending.isEmpty()) {
	        			break;
	        		}
	        		currentRequest = requestsPending.get(0);
	        	}
	            if (  InternetCommunicationUtils.isOnline(context) ) {
	            	currentRequest.run();
	            	publishProgress(currentRequest);
	            } else {
	            	// Offline requests get onNoInternetConnection and are removed like completed
	            	// ones. They are never published, so neither their completion nor their error
	            	// callback fires.
	            	currentRequest.onNoInternetConnection();
	            }

	            requestsPending.remove(currentRequest);
	            requestProceeded++;
	        }
			return new Integer(requestProceeded);
		}
		
		/**
		 * Runs on the main thread. An errorCode of 0 selects onRequestCompletion; any other code
		 * calls onRequestError with the stored message.
		 */
		protected void onProgressUpdate(NetworkRequest... value) {
			for(NetworkRequest request:value) {
				int errorCode = request.getErrorCode();
	            if( errorCode == 0 ) {
	            	request.onRequestCompletion();
	            } else {
	            	request.onRequestError(errorCode,request.getErrorMessage());
	            } 
			}
		}
		
		protected void onPostExecute(Integer requestProceeded) {
			final NetworkRequestManager requestManager = NetworkRequestManager.getInstance();
			final OnRequestsProceeded callback = requestManager.getOnRequestProceededCallback();
			LogUtils.logDebug(TAG, "Proceeded request: " + requestProceeded + " - " + callback );
			if( callback != null ) {
				LogUtils.logDebug(TAG, "Proceeded request: on listener");
				callback.onRequestsProceeded();
			}
			// Handles requests added after the loop's final empty check, which the finished pass
			// would otherwise leave in the queue.
			if( !requestsPending.isEmpty() ) {
				requestsExecutor = new RequestExecutor();
				requestsExecutor.execute( (Void)null );
			}
		}
	}
	
}
