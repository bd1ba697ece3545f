/*
 * A RequestException fixed to error code 2, built either bare or with a detail message that
 * becomes the exception message.
 */
package com.belberio.equalizerplus.communication.internet.request.exceptions;

public class NoInternetException extends RequestException {

    private static final long serialVersionUID = -2422582234401422972L;
    public static final int ERROR_CODE = 2;

    public NoInternetException() {
        super(ERROR_CODE);
    }

    public NoInternetException(String detailMessage) {
        super(ERROR_CODE, detailMessage);
    }

}
