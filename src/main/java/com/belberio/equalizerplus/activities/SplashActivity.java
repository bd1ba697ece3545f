package com.belberio.equalizerplus.activities;

/**
 * Splash activity
 */
public class SplashActivity extends BaseActivity {
}
