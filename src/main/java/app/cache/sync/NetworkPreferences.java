package app.cache.sync;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The music network's settings, kept in the app's preferences: whether the network source is
 * available, which lets this device run its music server by itself as the network comes and goes.
 */
public class NetworkPreferences {

    private static final String NAME = "NetworkPreferences";
    private static final String KEY_AVAILABLE = "NetworkPreferences.Keys.KEY_AVAILABLE";

    private final SharedPreferences preferences;

    private NetworkPreferences(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void setAvailable(boolean available) {
        preferences.edit().putBoolean(KEY_AVAILABLE, available).apply();
    }

    /**
     * @return true when the network source is available, so the server follows the network.
     */
    public boolean isAutoServerEnabled() {
        return preferences.getBoolean(KEY_AVAILABLE, false);
    }

    public static class Builder {

        private Context context;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public NetworkPreferences build() {
            return new NetworkPreferences(context);
        }
    }
}
