package com.belberio.equalizerplus.communication.internet.request.http;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;

public class HttpGetRequest extends HttpRequest {

    /**
     * Constructor.
     *
     * @param url
     * @param params
     * @param params2
     *            timeoutConnection, timeoutSocket, encoding.
     */
    public HttpGetRequest(String url, List<NameValuePair> params, Object... params2) {
        super(params2);
        // Construit l'URL
        if (params2.length >= 3 && params2[2] instanceof String) {
            this.setUrl(url, params, params2[2]);
        } else {
            this.setUrl(url, params);
        }
    }

    /*********************
     * Public Method
     *********************/

    /**
     * Set l'url de la requette Http.
     */
    @Override
    public void setUrl(String url, List<NameValuePair> params, Object... params2) {
        // Encodage
        String encoding = "utf-8";
        if (params2.length >= 1 && params2[0] instanceof String) {
            encoding = (String) params2[0];
        }

        // Construit l'url
        String urlParams = URLEncodedUtils.format(params, encoding);
        url = formatUrl(url) + "?" + urlParams;

        // Construit la requette HTTP
        this.httpUriRequest = new HttpGet(url);
    }

}
