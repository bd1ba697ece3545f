/*
 * Builds API URLs by joining a protocol, a host and a path, each picked from its own array by an
 * index constant defined here.
 */
package com.belberio.equalizerplus.communication.internet.request;

public class URLFactory {
	
	public static final int PROTOCOLE_HTTP 		= 0;
	public static final int PROTOCOLE_FTP		= 1;

	public static final int HOST_API = 0;
	
	//Urls
	public static final int URL_GCM_REGISTER 	= 0;
	/**
	 * Like URL_GCM_REGISTER above, each URL_* value is a position in URLS, so the constants and
	 * the array must stay in the same order.
	 */
	public static final int URL_GCM_UNREGISTER 	= 1;
	public static final int URL_CODE_PROMO 		= 2;
	public static final int URL_GCM_UPDATE 		= 3;

	public static final int URL_ADM_REGISTER 	= 4;
	public static final int URL_ADM_UNREGISTER 	= 5;
	public static final int URL_ADM_UPDATE 		= 6;

	//Protocoles
	private static final String[] PROTOCOLES = {
		"https://",
		"ftp://"
	};

	//hosts
	private static final String[] HOSTS = {
		"api.service.example/"
	};
	
	//urls
	private static final String[] URLS = {
		"v1/android/gcm/register",
		"v1/android/gcm/unregister",
		"v1/giftCard/validate/remote",
		"v1/android/gcm/update",
		"v1/android/adm/register",
		"v1/android/adm/unregister",
		"v1/android/adm/update"
	};
	
	public static String getUrlForApi(int protocole,int host, int url) {
		return PROTOCOLES[protocole] + HOSTS[host] + URLS[url];
	}
}
