/*
 * Stand-in for the support library's mediarouter-v7 (not served): the route categories that the
 * app's selector asks for.
 */
package android.support.v7.media;

public final class MediaControlIntent {

    public static final String CATEGORY_LIVE_AUDIO = "android.media.intent.category.LIVE_AUDIO";

    public static final String CATEGORY_LIVE_VIDEO = "android.media.intent.category.LIVE_VIDEO";

    private MediaControlIntent() {
    }
}
