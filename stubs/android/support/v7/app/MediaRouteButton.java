/*
 * Stand-in for the support library's mediarouter-v7 (not served): the route button, handed on to
 * the framework's android.app.MediaRouteButton.
 */
package android.support.v7.app;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;
import android.util.AttributeSet;

public class MediaRouteButton extends android.app.MediaRouteButton {

    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        setRouteTypes(selector.getRouteTypes());
    }
}
