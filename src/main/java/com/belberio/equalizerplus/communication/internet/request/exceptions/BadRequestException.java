/*
 * Reports an HTTP 400 response from the request factory as a RequestException with error code 4,
 * with an optional detail message.
 */
package com.belberio.equalizerplus.communication.internet.request.exceptions;

public class BadRequestException extends RequestException {

    private static final long serialVersionUID = -8930570125624445362L;
    public static final int ERROR_CODE = 4;

    public BadRequestException() {
        super(ERROR_CODE);
    }

    public BadRequestException(String detailMessage) {
        super(ERROR_CODE, detailMessage);
    }

}
