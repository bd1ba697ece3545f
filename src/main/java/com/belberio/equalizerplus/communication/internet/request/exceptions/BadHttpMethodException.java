/*
 * Represents a request made with a method the request factory does not support, carrying error
 * code 3 in the shared RequestException field.
 */
package com.belberio.equalizerplus.communication.internet.request.exceptions;

public class BadHttpMethodException extends RequestException {

    private static final long serialVersionUID = 6385202697213544842L;
    public static final int ERROR_CODE = 3;

    public BadHttpMethodException() {
        super(ERROR_CODE);
    }

    public BadHttpMethodException(String detailMessage) {
        super(ERROR_CODE, detailMessage);
    }

}
