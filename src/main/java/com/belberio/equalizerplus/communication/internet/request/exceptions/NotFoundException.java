/*
 * Reports an HTTP 404 response from the request factory as a RequestException with error code 7,
 * with an optional detail message.
 */
package com.belberio.equalizerplus.communication.internet.request.exceptions;

public class NotFoundException extends RequestException {

    private static final long serialVersionUID = 3438417482890598975L;
    public static final int ERROR_CODE = 7;

    public NotFoundException() {
        super(ERROR_CODE);
    }

    public NotFoundException(String detailMessage) {
        super(ERROR_CODE, detailMessage);
    }

}
