package app.music.server.handler;

import android.content.Context;

/**
 * Answers the routes no other handler serves: 404.
 */
public class DefaultHandler extends ApiHandler {

    public DefaultHandler(Context context) {
        super(context);
    }
}
