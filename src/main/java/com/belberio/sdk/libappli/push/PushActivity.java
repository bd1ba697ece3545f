package com.belberio.sdk.libappli.push;

import android.app.Activity;
import android.os.Bundle;

import com.belberio.sdk.libappli.config.IAppConfig;
import com.belberio.sdk.libappli.push.data.Push;
import com.belberio.sdk.utils.config.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened when the user taps a push notification: it builds the push from the Parse data, keeps it
 * in {@link PushManager} for the main screen, and starts the application.
 */
public abstract class PushActivity extends Activity {

    /**
     * Extra of the Parse notification that holds the JSON data of the push.
     */
    public static final String EXTRA_PARSE_DATA = "com.parse.Data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initConfigs();

        Push push = createPush(getIntent().getStringExtra(EXTRA_PARSE_DATA));
        if (push != null && !push.isInvalid()) {
            push.onOpened();
            PushManager.getInstance().setPush(push);
        }

        launchApplication();
        finish();
    }

    /**
     * Build the push of the type given in its data ("type", from 1), with the application's push
     * classes.
     *
     * @param data JSON data of the push
     * @return the push, or null when the data or the type is unknown
     */
    private Push createPush(String data) {
        IAppConfig appConfig = (IAppConfig) Config.getInstance().getConfig(IAppConfig.CONFIG_KEY);
        if (data == null || appConfig == null || appConfig.getPushClasses() == null) {
            return null;
        }
        Class<? extends Push>[] classes = appConfig.getPushClasses();
        try {
            JSONObject json = new JSONObject(data);
            int type = json.optInt(Push.KEY_TYPE, 0) - 1;
            if (type < 0 || type >= classes.length) {
                return null;
            }
            return classes[type].getConstructor(JSONObject.class).newInstance(json);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Close this activity.
     */
    public void destroyActivity() {
        finish();
    }

    /**
     * Start the application.
     */
    public abstract void launchApplication();

    /**
     * Initialize the configurations of the application (this activity may start the process).
     */
    public abstract void initConfigs();
}
