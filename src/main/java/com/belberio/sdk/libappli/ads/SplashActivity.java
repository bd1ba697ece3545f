/*
 * Full-screen ad page. It takes the next initialized ad from AdsManager, requires it to be an
 * AdSplash, picks the portrait or landscape picture, locks the orientation to match and shows the
 * picture over the ad's background colour. Any failure finishes the page and reports
 * onDisplayFailed. Tapping the background finishes and reports a click; the close button acts as
 * Back and reports a cancel; each resume reports a successful display. Start and stop are
 * forwarded to ApplicationState.
 */
package com.belberio.sdk.libappli.ads;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belberio.sdk.libappli.R;
import com.belberio.sdk.libappli.ads.data.Ad;
import com.belberio.sdk.libappli.ads.data.AdSplash;
import com.belberio.sdk.utils.applicationstate.ActivityManagedByApplicationState;
import com.belberio.sdk.utils.applicationstate.ApplicationState;
import com.parse.ParseException;
import com.parse.ParseFile;

public class SplashActivity extends Activity implements ActivityManagedByApplicationState {

    private AdSplash ad = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Collects every reason the page cannot be shown; it is checked once at the end.
        boolean fail = false;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_inter);

        RelativeLayout layout = findViewById(R.id.backgroundInterEdjing);
        ImageView imageView = findViewById(R.id.imageViewInterEdjing);
        ImageButton buttonClose = findViewById(R.id.buttonCloseInterEdjing);

        buttonClose.setOnClickListener(new OnCloseClickListener());
        layout.setOnClickListener(new OnSplashClickListener());

        // This local holds whatever getAd returned, even a non-splash ad, so that ad can still be
        // reported as failed.
        Ad ad = null;

        // Try to add splash from data.
        if (this.ad == null) {
            AdsManager adsManager = AdsManager.getInstance();
            if (adsManager != null) {
                // getAd removes the ad from the queue, so a rejected ad is not offered again.
                ad = adsManager.getAd();
                if (ad != null && ad instanceof AdSplash) {
                    this.ad = (AdSplash) ad;
                } else {
                    fail = true;
                }
            } else {
                fail = true;
            }
        }

        // Try to display page.
        if (this.ad != null) {

            int orientation = getResources().getConfiguration().orientation;
            int color = this.ad.getBackgroundColor();

            ParseFile imagePortrait = this.ad.getPicturePortrait();
            ParseFile imageLandscape = this.ad.getPictureLandscape();
            ParseFile displayedImage = null;
            // Portrait is chosen when it is the only picture, or when both exist and the screen is
            // portrait; landscape follows the same rule. With both pictures in landscape (value
            // 2), 2 & 1 is 0 and 2 & 2 is not, so the landscape picture is chosen. No picture
            // leaves displayedImage null and fails.
            if ((imagePortrait != null && imageLandscape == null) || (imagePortrait != null && imageLandscape != null && (orientation & Configuration.ORIENTATION_PORTRAIT) != 0)) {
                displayedImage = imagePortrait;

                // Sensor portrait allows either portrait direction but keeps the page from
                // rotating to landscape.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else if ((imageLandscape != null && imagePortrait == null) || (imageLandscape != null && imagePortrait != null && (orientation & Configuration.ORIENTATION_LANDSCAPE) != 0)) {
                displayedImage = imageLandscape;

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }

            // Retrieve background color and set it to background.
            layout.setBackgroundColor(color);

            // Only a picture whose data is already available is used; otherwise the page fails
            // instead of waiting for a download.
            if (displayedImage != null && displayedImage.isDataAvailable()) {
                imageView.setVisibility(View.VISIBLE);

                try {
                    byte[] imageData = displayedImage.getData();
                    Bitmap bitmapImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

                    imageView.setImageBitmap(bitmapImage);
                } catch (ParseException e) {
                    e.printStackTrace();

                    fail = true;
                }
            } else {
                fail = true;
            }
        } else {
            fail = true;
        }

        if (fail) {
            // Failure is reported after finish through the local ad, which is the same object as
            // the field when a splash ad was taken.
            finish();

            if (ad != null) {
                ad.getAdStateListener().onDisplayFailed(ad);
            }
        }
    }

    private class OnCloseClickListener implements View.OnClickListener {

        public void onClick(final View v) {
            // Closing goes through onBackPressed, so the close button and Back share the cancel
            // report.
            onBackPressed();
        }
    }

    private class OnSplashClickListener implements View.OnClickListener {

        public void onClick(final View v) {
            // Finishes first, then passes this activity to the listener as the context for the
            // ad's action.
            finish();

            if (SplashActivity.this.ad != null) {
                SplashActivity.this.ad.getAdStateListener().onSplashClick(SplashActivity.this.ad, SplashActivity.this);
            }
        }
    }

    public void onStart() {
        super.onStart();
        // Start and stop are passed on so ApplicationState can track when this activity is
        // visible.
        ApplicationState.getInstance().onStart(this);
    }

    public void onStop() {
        super.onStop();
        ApplicationState.getInstance().onStop(this);
    }

    public void onResume() {
        super.onResume();

        if (ad != null) {
            // Runs on every resume, so returning to the page reports the display again.
            ad.getAdStateListener().onDisplaySucceeded(ad);
        }
    }

    public void onBackPressed() {
        // super finishes the page, then the listener is told the splash was cancelled.
        super.onBackPressed();

        if (ad != null) {
            ad.getAdStateListener().onSplashCancel(ad);
        }
    }
}
