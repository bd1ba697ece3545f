/*
 * Reports an HTTP 429 response from the request factory as a RequestException with error code 8,
 * with an optional detail message.
 */
package com.belberio.equalizerplus.communication.internet.request.exceptions;

public class TooManyRequestException extends RequestException {

    private static final long serialVersionUID = 3438417482890598975L;
    public static final int ERROR_CODE = 8;

    public TooManyRequestException() {
        super(ERROR_CODE);
    }

    public TooManyRequestException(String detailMessage) {
        super(ERROR_CODE, detailMessage);
    }

}
