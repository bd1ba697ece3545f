package app.music.server.handler.api.user;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import app.model.App;
import app.music.model.Device;
import app.music.server.handler.ApiHandler;

/**
 * Answers the device serving the library: its id, the name it shows on the network and its model.
 */
public class UserHandler extends ApiHandler {

    public UserHandler(Context context) {
        super(context);
    }

    @Override
    protected Object read(Request request) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new Device(id, App.getInstance(context).getDeviceName(), Build.MODEL);
    }
}
