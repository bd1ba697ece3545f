/*
 * Entry activity of this app package; all its behaviour comes from LoadingActivity.
 */
package com.belberio.equalizerplusforandroidpro;

import android.os.Bundle;

import com.belberio.equalizerplus.LoadingActivity;

public class MainActivity extends LoadingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
