/*
 * Fallback ad source that AdsManager calls when no fetched ad remains.
 */
package com.belberio.sdk.libappli.ads;

public interface ICohortManager {

    public void initializeCohortAds();
}
