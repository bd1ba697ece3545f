/*
 * Base for HTTP requests made with the Apache HttpClient. A subclass's setUrl must fill
 * httpUriRequest; makeHttpRequest then applies the connection and socket timeouts, executes the
 * request and copies the response body into a byte array. The constructor reads optional timeouts
 * from the first two varargs and keeps 10000 when a slot is missing or is not an Integer. After a
 * call, getHttpResponse gives the raw response for its status and headers, and getResult gives the
 * body bytes. Failures while executing or reading surface as InternetRequestException.
 */
package com.belberio.equalizerplus.communication.internet.request.http;

import com.belberio.equalizerplus.communication.internet.request.exceptions.InternetRequestException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public abstract class HttpRequest {

    // Charset
    public static final String CHARSET_DEFAULT = "iso-8859-1";

    // - - - Variables - - - //

    // Content type
    public static final String CONTENT_TYPE_DEFAULT = "plain/text";
    // Timeout
    private int timeoutConnection = 10000;
    private int timeoutSocket = 10000;
    // Requette Http
    protected HttpUriRequest httpUriRequest = null;
    /**
     * Set only by makeHttpRequest, and stays null when no request was built, because the call then
     * does nothing.
     */
    private HttpResponse httpResponse = null;
    // Result
    private byte[] result = null;

    /**
     * Constructor.
     *
     * @param params,
     *            data: timeoutConnection, timeoutSocket.
     */
    public HttpRequest(Object... params) {
        // timeoutConnection
        if (params.length >= 1 && params[0] instanceof Integer) {
            // Example: new HttpGetRequest(url, params, 5000) gives a 5000 ms connection timeout
            // and keeps the 10000 ms socket timeout; a Long or a String in that slot is ignored.
            this.timeoutConnection = (Integer) params[0];
        }
        // timeoutSocket
        if (params.length >= 2 && params[1] instanceof Integer) {
            this.timeoutSocket = (Integer) params[1];
        }
    }

    /*********************
     * Protected Method
     *********************/

    /**
     * set l'url de la requette HTTP.
     * 
     * @param url
     *            Url de la requette HTTP.
     * @param params
     *            Paramétre de la requette HTTP.
     * @param params2
     *            Encoding.
     */
    public abstract void setUrl(String url, List<NameValuePair> params, Object... params2);

    /**
     * Formatte l'url.
     * 
     * @param url
     *            Url a construire
     * @return String, url correctement formaté
     */
    protected String formatUrl(String url) {
        if (url.indexOf("http://") != 0 && url.indexOf("https://") != 0) {
            url = "http://" + url;
        }
        return url;
    }

    /*********************
     * Public Method
     *********************/

    public JSONObject makeHttpRequestForJSON(Object... params) {

        return null;
    }

    /**
     * Envoie la requette HTTP.
     */
    public void makeHttpRequest(Object... params) throws InternetRequestException {
        // With no built request (setUrl was never called, or the POST form entity could not be
        // encoded) the method returns without sending anything and without throwing.
        if (this.httpUriRequest != null) {
            // Configuration de la requette
            HttpParams httppParams = this.httpUriRequest.getParams();
            // The timeouts are written into the request's own parameters, and those same
            // parameters are then installed on the new client, so both carry the same values.
            HttpConnectionParams.setConnectionTimeout(httppParams, this.timeoutConnection);
            HttpConnectionParams.setSoTimeout(httppParams, this.timeoutSocket);

            // On créer le client HTTP
            DefaultHttpClient httpClient = new DefaultHttpClient();
            httpClient.setParams(httppParams);

            // On execute la requette
            int code = -1;
            // Protocol errors and I/O errors are printed and rethrown as InternetRequestException
            // without a message, so callers see only error code 1.
            try {
                // Execute
                this.httpResponse = httpClient.execute(this.httpUriRequest);
                // Code d'erreur
                code = this.httpResponse.getStatusLine().getStatusCode();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                throw new InternetRequestException();
            } catch (IOException e) {
                e.printStackTrace();
                throw new InternetRequestException();
            }

            // Traitement pour un code d'erreur autre qu'erreur 204
            if (code != 204) {
                // The body is read for every status except 204, including 4xx and 5xx, so result
                // holds the error body for the caller. For 204, result keeps its earlier value,
                // which is null on a new object.
                try {
                    // Reception d'un flux de donnés
                    HttpEntity httpEntity = this.httpResponse.getEntity();
                    long contentLength = httpEntity.getContentLength();
                    InputStream is = httpEntity.getContent();

                    // A negative content length means the server sent none, and Long.MAX_VALUE
                    // then acts as no limit. The initial buffer is capped at 65536 bytes: a
                    // 200-byte body reserves 200, an unknown length reserves 65536.
                    long length = contentLength;
                    if (contentLength < 0) {
                        length = Long.MAX_VALUE;
                    }

                    // Traitement du flux de donnés reçu
                    try {
                        // Taille du buffer
                        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream((int) Math.min(length, 65536));
                        long total = 0;
                        // Buffer
                        byte[] buffer = new byte[512];
                        // Lecture des données
                        int readed;
                        while ((readed = is.read(buffer)) > 0) {
                            // A chunk is kept only if it fits wholly within the bytes still
                            // allowed, but reading goes on to the end of the stream; with length
                            // 1000 and 900 bytes stored, a 512-byte chunk is dropped whole.
                            if (length - total >= readed) {
                                byteBuffer.write(buffer, 0, readed);
                                total += readed;
                            }
                        }
                        // Set Result
                        this.result = byteBuffer.toByteArray();
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new InternetRequestException();
                    } finally {
                        // The stream is closed in finally, whether the copy finished or threw.
                        is.close();
                    }
                } catch (IllegalStateException e) {
                    // getContent may throw IllegalStateException when the entity cannot supply its
                    // content; it is mapped to InternetRequestException, like I/O errors.
                    e.printStackTrace();
                    throw new InternetRequestException();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new InternetRequestException();
                }

            }
        }
    }

    // - - - Setter/Getter - - - //

    /**
     * @return the httpResponse
     */
    public HttpResponse getHttpResponse() {
        // Null until makeHttpRequest has executed a request.
        return this.httpResponse;
    }

    /**
     * Body bytes from the last completed read; not cleared by a 204 response or by a read that
     * threw.
     */
    public byte[] getResult() {
        return this.result;
    }

}
