package com.belberio.equalizerplus.activities;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * Base of the later version's plain screens: an AppCompatActivity that can show a short message.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Shows the text in a short toast.
     */
    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
