/*
 * Carries error code 5 and is thrown by the request factory when a JSON or text body cannot be
 * decoded with its charset or parsed.
 */
package com.belberio.equalizerplus.communication.internet.request.exceptions;

public class UnsupportedContentException extends RequestException {

    private static final long serialVersionUID = 5861012535003119640L;
    public static final int ERROR_CODE = 5;

    public UnsupportedContentException() {
        super(ERROR_CODE);
    }

    public UnsupportedContentException(String detailMessage) {
        super(ERROR_CODE, detailMessage);
    }

}
