/*
 * Stand-in for the support library's mediarouter-v7 (not served): a selector of route categories,
 * kept as the framework's android.media.MediaRouter route types.
 */
package android.support.v7.media;

public final class MediaRouteSelector {

    private final int routeTypes;

    private MediaRouteSelector(int routeTypes) {
        this.routeTypes = routeTypes;
    }

    /**
     * @return the framework route types (android.media.MediaRouter.ROUTE_TYPE_*) of the categories
     */
    public int getRouteTypes() {
        return routeTypes;
    }

    public static final class Builder {

        private int routeTypes = 0;

        public Builder addControlCategory(String category) {
            if (MediaControlIntent.CATEGORY_LIVE_VIDEO.equals(category)) {
                routeTypes |= android.media.MediaRouter.ROUTE_TYPE_LIVE_VIDEO;
            } else if (MediaControlIntent.CATEGORY_LIVE_AUDIO.equals(category)) {
                routeTypes |= android.media.MediaRouter.ROUTE_TYPE_LIVE_AUDIO;
            }
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(routeTypes);
        }
    }
}
