/*
 * Holds one process-wide user manager and API instance, each created lazily on first request. When
 * getManager first runs, it builds the manager from a private preferences file, this phone's
 * ANDROID_ID and model name. It hooks ad refreshes to user changes, starts preset syncing, and
 * asks the server for the user's devices. createSync builds a syncer around that shared manager
 * and the equalizer store.
 */
package com.belberio.equalizerplus.v2.muvit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belberio.equalizerplus.model.ProductManager;
import com.belberio.equalizerplus.network.RetrofitProvider;
import com.belberio.equalizerplus.presets.EqualizerManager;
import com.belberio.equalizerplus.presets.EqualizerManagerHolder;

public class MuvitManagers {
    private static MuvitUserManager manager;
    private static MuvitApi api;

    @SuppressLint("HardwareIds")
    @NonNull
    private static String getAndroidId(@NonNull Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Built once from the shared Retrofit instance, then reused for every later call.
     */
    private static MuvitApi getApi() {
        if (api == null) {
            api = RetrofitProvider.getRetrofit().create(MuvitApi.class);
        }
        return api;
    }

    /**
     * Only the first call creates anything; later calls return the stored manager and ignore the
     * context.
     */
    public static MuvitUserManager getManager(Context context) {
        if (manager == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("MuvitManager",
                    Context.MODE_PRIVATE);

            MuvitApi api = MuvitManagers.getApi();
            // The field is assigned before createSync runs. createSync calls getManager again, and
            // that nested call then returns this instance instead of building a second one.
            manager = new MuvitUserManagerImpl(sharedPreferences,
                    api,
                    MuvitManagers.getAndroidId(context),
                    Build.MODEL);

            // Any change of user, including sign-in and sign-out, triggers an ad update.
            manager.addUserListener(new MuvitUserManager.UserListener() {
                @Override
                public void onUserChanged(@Nullable MuvitUser oldUser, @Nullable MuvitUser newUser) {
                    ProductManager.getInstance().updateAds();
                }
            });

            // From the manager's creation on, the presets follow the user's device, and a user
            // whose phone the server no longer lists is signed out.
            createSync(context).start();
            // Does nothing when no user was restored from preferences.
            manager.fetchDevices();
        }
        return manager;
    }

    /**
     * Returns a new, unstarted MuvitSync on every call. Its user listener is only attached once
     * start is called.
     */
    public static MuvitSync createSync(Context context) {
        MuvitUserManager manager = getManager(context);
        EqualizerManager equalizerManager = EqualizerManagerHolder.getInstance(context);

        return new MuvitSync(manager, equalizerManager);
    }
}
