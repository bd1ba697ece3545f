package com.belberio.equalizerplus.communication.internet.request.http;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

public class HttpPostRequest extends HttpRequest {

    /**
     * Constructor.
     *
     * @param url
     * @param params
     * @param timeouts
     *            timeoutConnection, timeoutSocket.
     */
    public HttpPostRequest(String url, List<NameValuePair> params,
                           Object... timeouts) {
        super(timeouts);
        // Construit l'URL
        this.setUrl(url, params);
    }

    /*********************
     * Public Method
     *********************/

    /**
     * Set l'url de la requette Http.
     */
    @Override
    public void setUrl(String url, List<NameValuePair> params, Object... timeout) {
        // Construit la requette HTTP
        HttpPost httpPost = new HttpPost(formatUrl(url));
        try {
            // Add your data
            httpPost.setEntity(new UrlEncodedFormEntity(params));
            this.httpUriRequest = httpPost;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            this.httpUriRequest = null;
        }
    }

}
