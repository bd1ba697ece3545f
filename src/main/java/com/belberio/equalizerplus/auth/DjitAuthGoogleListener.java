/*
 * Callback interface through which a received token id string is handed to a listener.
 */
package com.belberio.equalizerplus.auth;

public interface DjitAuthGoogleListener
{
    void onTokenReceived(String pTokenId);
}
