/*
 * Stand-in for the support library's mediarouter-v7 (not served): the members the app calls,
 * handed on to the framework's android.media.MediaRouter.
 */
package android.support.v7.media;

import android.content.Context;
import android.view.Display;

import java.util.HashMap;
import java.util.Map;

public final class MediaRouter {

    private final android.media.MediaRouter router;

    private final Map<Callback, android.media.MediaRouter.Callback> callbacks =
            new HashMap<Callback, android.media.MediaRouter.Callback>();

    private MediaRouter(Context context) {
        router = (android.media.MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
    }

    /**
     * Each call makes a new router in this stub, whereas the support library gives back the same
     * one for a context, so a callback added through one instance can't be removed through
     * another.
     */
    public static MediaRouter getInstance(Context context) {
        return new MediaRouter(context);
    }

    /**
     * @param flags the framework's CALLBACK_FLAG_* values, which have the same meaning
     */
    public void addCallback(MediaRouteSelector selector, final Callback callback, int flags) {
        removeCallback(callback);
        android.media.MediaRouter.SimpleCallback framework = new android.media.MediaRouter.SimpleCallback() {
            @Override
            public void onRouteSelected(android.media.MediaRouter router, int type,
                                        android.media.MediaRouter.RouteInfo info) {
                callback.onRouteSelected(MediaRouter.this, new RouteInfo(info));
            }

            @Override
            public void onRouteUnselected(android.media.MediaRouter router, int type,
                                          android.media.MediaRouter.RouteInfo info) {
                callback.onRouteUnselected(MediaRouter.this, new RouteInfo(info));
            }

            @Override
            public void onRoutePresentationDisplayChanged(android.media.MediaRouter router,
                                                          android.media.MediaRouter.RouteInfo info) {
                callback.onRoutePresentationDisplayChanged(MediaRouter.this, new RouteInfo(info));
            }
        };
        callbacks.put(callback, framework);
        router.addCallback(selector.getRouteTypes(), framework, flags);
    }

    public void removeCallback(Callback callback) {
        android.media.MediaRouter.Callback framework = callbacks.remove(callback);
        if (framework != null) {
            router.removeCallback(framework);
        }
    }

    /**
     * @return the route selected for the selector's types, or null when there is none
     */
    public RouteInfo updateSelectedRoute(MediaRouteSelector selector) {
        // This stub gives null when no route is selected, whereas the support library then selects
        // the default route and returns it.
        android.media.MediaRouter.RouteInfo info = router.getSelectedRoute(selector.getRouteTypes());
        return info == null ? null : new RouteInfo(info);
    }

    public static final class RouteInfo {

        private final android.media.MediaRouter.RouteInfo info;

        RouteInfo(android.media.MediaRouter.RouteInfo info) {
            this.info = info;
        }

        public Display getPresentationDisplay() {
            return info.getPresentationDisplay();
        }
    }

    public abstract static class Callback {

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }

        public void onRoutePresentationDisplayChanged(MediaRouter router, RouteInfo route) {
        }
    }
}
