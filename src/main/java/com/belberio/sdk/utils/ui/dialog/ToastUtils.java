package com.belberio.sdk.utils.ui.dialog;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages.
 */
public class ToastUtils {

    /**
     * Show a toast.
     *
     * @param context  context
     * @param resId    string resource of the message
     * @param duration {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
     */
    public static void displayToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}
