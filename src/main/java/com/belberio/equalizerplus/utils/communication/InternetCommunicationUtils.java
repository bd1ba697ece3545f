/*
 * Reports network availability through the system ConnectivityManager's active network. isOnline
 * is true when that network is connected or connecting, and isOnlineWithWifi also requires it to
 * be of Wi-Fi type. Both return false for a null context or when there is no active network, and
 * neither keeps state between calls.
 */
package com.belberio.equalizerplus.utils.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetCommunicationUtils {
	
	public static boolean isOnline(Context context){
		
		boolean ret = false;
		
		if(context != null){
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netInfo = cm.getActiveNetworkInfo();
		    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
		        ret = true;
		    }		
		}
		
		return ret;
	}
	
	public static boolean isOnlineWithWifi(Context context){
		
		boolean ret = false;
		
		if(context != null){
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netInfo = cm.getActiveNetworkInfo();
		    int netType = netInfo != null ? netInfo.getType() : -1;
		    
		    if (netInfo != null && netInfo.isConnectedOrConnecting() && netType == ConnectivityManager.TYPE_WIFI) {
		        ret = true;
		    }
		}
		
		return ret;
	}

}
