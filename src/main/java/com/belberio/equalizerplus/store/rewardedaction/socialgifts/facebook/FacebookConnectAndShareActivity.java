package com.belberio.equalizerplus.store.rewardedaction.socialgifts.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

/**
 * Signs the user in to Facebook to read a gift request (extra "request_id") or to send one
 * (extra "action": "ask" or "gift").
 * <p>
 * On success the caller gets RESULT_OK with the extras "sender", "sender_id", "action" and
 * "already_earned_points". This build has no Facebook sign-in service: the sign-in is refused,
 * so the caller always gets RESULT_CANCELED.
 */
public class FacebookConnectAndShareActivity extends Activity {

    private static final String TAG = "FacebookActivity";

    /**
     * EXTRA KEY : "ask" or "gift", the request to send
     */
    public static final String EXTRA_KEY_ACTION = "action";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Facebook sign-in refused
        Log.e(TAG, "Fail to connect to Facebook");
        Toast.makeText(this, "Failed to connect to Facebook", Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}
