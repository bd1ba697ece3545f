/*
 * Stand-in for Google Play services' pending result (not served here), only the members the app
 * calls. The in-process data layer answers at once, so the result is already there: await returns
 * it, and a callback gets it on the main thread, as Play services delivers it.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public R await(long time, TimeUnit unit) {
        return result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
