/*
 * Callbacks an Ad fires during initialization, display, click and cancel; AdsManager implements
 * them, and SplashActivity reports display events.
 */
package com.belberio.sdk.libappli.ads;

import android.content.Context;

import com.belberio.sdk.libappli.ads.data.Ad;

public interface IAdState {

    void onInitializationSucceeded(Ad ad);

    void onInitializationFailed(Ad ad);

    void onDisplaySucceeded(Ad ad);

    void onDisplayFailed(Ad ad);

    void  onSplashClick(Ad ad, Context context);

    void onSplashCancel(Ad ad);
}
