package com.belberio.sdk.libappli.store.inapp.billing.googleplay;

/**
 * IabResult: result of an in-app billing operation, a response code and a message.
 */
public class IabResult {
    /**
     * Response code: a Play billing response (0 is success) or one of the IabHelper errors.
     */
    private int response;
    private String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message + " (response: " + response + ")";
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
