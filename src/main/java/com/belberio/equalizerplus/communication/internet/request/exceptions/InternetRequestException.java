/*
 * Carries error code 1 and is thrown by HttpRequest.makeHttpRequest when running the request or
 * reading its body fails.
 */
package com.belberio.equalizerplus.communication.internet.request.exceptions;

public class InternetRequestException extends RequestException {

    private static final long serialVersionUID = 1652823643873435714L;
    public static final int ERROR_CODE = 1;

    public InternetRequestException() {
        super(ERROR_CODE);
    }

    public InternetRequestException(String detailMessage) {
        super(ERROR_CODE, detailMessage);
    }

}
