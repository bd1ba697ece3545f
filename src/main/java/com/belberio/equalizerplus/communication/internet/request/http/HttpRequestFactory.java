/*
 * Sends one HTTP request and turns its outcome into a Java value or a typed RequestException.
 * makeRequest chooses a POST or GET request from the method constant and runs it with the default
 * timeouts. It then maps status 400, 403, 404 and 429 to their exceptions and 204 to null, and
 * passes every other status to extractContent. extractContent decodes the buffered body with the
 * charset from the Content-Type header: a JSONObject for application/json, a String for text/plain
 * or application/text, and null for any other type.
 */
package com.belberio.equalizerplus.communication.internet.request.http;

import com.belberio.equalizerplus.communication.internet.request.exceptions.BadHttpMethodException;
import com.belberio.equalizerplus.communication.internet.request.exceptions.BadRequestException;
import com.belberio.equalizerplus.communication.internet.request.exceptions.ForbiddenException;
import com.belberio.equalizerplus.communication.internet.request.exceptions.InternetRequestException;
import com.belberio.equalizerplus.communication.internet.request.exceptions.NotFoundException;
import com.belberio.equalizerplus.communication.internet.request.exceptions.TooManyRequestException;
import com.belberio.equalizerplus.communication.internet.request.exceptions.UnsupportedContentException;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.json.JSONObject;

/**
 * Internet Request Factory
 */
public class HttpRequestFactory {

    // Methodes HTTP
    public static final int POST = 0;
    public static final int GET = 1;

    // Envoie une requette HTTP
    public static Object makeRequest(int method, String url, List<NameValuePair> params) throws BadHttpMethodException,
            InternetRequestException, BadRequestException, UnsupportedContentException, ForbiddenException, NotFoundException,
            TooManyRequestException {
        // Object de retour
        Object response = null;

        // Method
        HttpRequest httpRequest = null;
        // Any method value other than POST (0) or GET (1) throws BadHttpMethodException before
        // anything is sent.
        switch (method) {
            case POST:
                httpRequest = new HttpPostRequest(url, params);
                break;
            case GET:
                httpRequest = new HttpGetRequest(url, params);
                break;

            default:
                throw new BadHttpMethodException();
        }
        // Request HTTP
        httpRequest.makeHttpRequest();
        HttpResponse httpResponse = httpRequest.getHttpResponse();
        // Status
        StatusLine statusLine = httpResponse.getStatusLine();
        int statusCode = statusLine.getStatusCode();
        // Statuses not listed here, such as 200, 401 or 500, go to the default branch and are read
        // as content, so a server error with a JSON body returns that JSON instead of throwing.
        switch (statusCode) {
            case 204:
                response = null;
                break;
            // Bad Request
            case 400:
                throw new BadRequestException();
            // Forbidden
            case 403:
                throw new ForbiddenException();
            // Not Found
            case 404:
                throw new NotFoundException();
            // Too many request
            case 429:
                throw new TooManyRequestException();

            default:
                response = extractContent(httpRequest, httpResponse);
                break;
        }

        return response;
    }

    private static Object extractContent(HttpRequest httpRequest, HttpResponse httpResponse) throws UnsupportedContentException {
        // Response data
        Object response = null;
        // Charset
        String charset = HttpRequest.CHARSET_DEFAULT;
        // Each charset parameter found in the Content-Type elements overwrites the one before, so
        // the last one wins, and ISO-8859-1 is used when none is found; "application/json;
        // charset=utf-8" gives utf-8.
        Header charsetEncode = httpResponse.getEntity().getContentType();
        if (charsetEncode != null) {
            for (HeaderElement element : charsetEncode.getElements()) {
                NameValuePair charsetParam = element.getParameterByName("charset");
                if (charsetParam != null) {
                    charset = charsetParam.getValue();
                }
            }
        }
        // Content Type
        String contentType = HttpRequest.CONTENT_TYPE_DEFAULT;
        // Only the media type before the first ';' is kept, trimmed, and the checks below are
        // case-sensitive; "text/plain; charset=utf-8" gives "text/plain". With no header, the
        // default plain/text matches no branch, so the result is null.
        Header httpEntityGontentType = httpResponse.getEntity().getContentType();
        if (httpEntityGontentType != null) {
            contentType = httpEntityGontentType.getValue().split(";")[0].trim();
        }
        // Data
        byte[] data = httpRequest.getResult();

        // ContentType
        if (contentType.equals("application/json")) {
            try {
                // Any failure here, such as an unknown charset name or text that is not a JSON
                // object (a top-level array, for one), becomes UnsupportedContentException.
                response = new JSONObject(new String(data, charset));
            } catch (Exception e) {
                throw new UnsupportedContentException();
            }
        } else if (contentType.equals("text/plain") ||
                contentType.equals("application/text")) {
            try {
                // Only an unknown charset name can fail here, and it is reported as
                // UnsupportedContentException.
                response = new String(data, charset);
            } catch (UnsupportedEncodingException e) {
                throw new UnsupportedContentException();
            }
        } else {
            response = null;
        }

        return response;
    }
}
