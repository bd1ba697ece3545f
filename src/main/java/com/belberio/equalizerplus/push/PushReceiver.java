package com.belberio.equalizerplus.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;

/**
 * Receives Parse's push broadcasts: a tapped push notification opens PushActivity, with the
 * push data in its extras.
 */
public class PushReceiver extends ParsePushBroadcastReceiver {

    @Override
    protected Class<? extends Activity> getActivity(Context context, Intent intent) {
        return PushActivity.class;
    }
}
