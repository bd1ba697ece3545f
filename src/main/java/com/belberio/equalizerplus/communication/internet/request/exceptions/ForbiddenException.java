/*
 * Reports an HTTP 403 response from the request factory as a RequestException with error code 6,
 * with an optional detail message.
 */
package com.belberio.equalizerplus.communication.internet.request.exceptions;

public class ForbiddenException extends RequestException {

    private static final long serialVersionUID = 8015612008333259361L;
    public static final int ERROR_CODE = 6;

    public ForbiddenException() {
        super(ERROR_CODE);
    }

    public ForbiddenException(String detailMessage) {
        super(ERROR_CODE, detailMessage);
    }

}
