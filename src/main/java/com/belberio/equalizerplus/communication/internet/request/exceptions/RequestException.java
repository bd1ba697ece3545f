package com.belberio.equalizerplus.communication.internet.request.exceptions;

/**
 * Internet Request Exception.
 */
public class RequestException extends Exception {

    private static final long serialVersionUID = 6518130711252519520L;
    // Erreur
    private int errorCode;

    /**
     * Default Constructor.
     */
    public RequestException() {
        super();
    }

    /**
     * Constructor.
     *
     * @param errorCode
     */
    public RequestException(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Constructor.
     *
     * @param errorCode
     * @param detailMessage
     */
    public RequestException(int errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    // - - - Setter/Getter - - - //

    /**
     * @return errorCode
     */
    public int getErrorCode() {
        return errorCode;
    }

}
