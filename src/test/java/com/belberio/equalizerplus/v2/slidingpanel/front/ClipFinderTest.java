/*
 * Drives the clip finder page against a local search server. The test starts the server with a
 * canned answer, points the app's configuration at it, clears ClipSource's static instance and
 * starts playback, then attaches the page to an activity and waits for its progress bar to hide.
 * It checks the query sent, the rows laid out and the view intent that a tapped row starts. It
 * then empties the server's answer, skips to the next track and re-attaches the page to check the
 * no-result state. The server field links the test to the teardown that stops it.
 */
package com.belberio.equalizerplus.v2.slidingpanel.front;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.v2.slidingpanel.front.clipfinder.ClipFinderView;
import com.belberio.equalizerplus.v2.slidingpanel.front.clipfinder.ClipSource;
import com.belberio.equalizerplusforandroidpro.R;
import com.belberio.stubs.server.ClipSearchServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerSdkSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The clip finder page searches the clip search server (its stand-in here) for the playing track,
 * lists the videos it answers, opens a tapped one's address, and says "no result" on an empty answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipFinderTest {

    /**
     * Two videos in the answer's JSON shape. The first, PT3M5S long with 1500 views, is the row
     * checked below, shown as 3:05 and 1K views. The second only counts toward the two rows
     * expected.
     */
    private static final String VIDEOS = "[{\"id\":\"vid1\",\"snippet\":{\"title\":\"Alpha Song live\","
            + "\"channelTitle\":\"Band\"},\"contentDetails\":{\"duration\":\"PT3M5S\"},\"statistics\":{\"viewCount\":1500}},"
            + "{\"id\":\"vid2\",\"snippet\":{\"title\":\"Alpha Song clip\",\"channelTitle\":\"Label\"},"
            + "\"contentDetails\":{\"duration\":\"PT4M\"},\"statistics\":{\"viewCount\":20}}]";

    /**
     * Started by the test and stopped after it by stop().
     */
    private ClipSearchServer server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Polls at most 500 rounds of 10 ms, about 5 s, until the bar is no longer visible. Each round
     * idles the main looper so work posted to the main thread reaches the page. When time runs out
     * it returns without failing, and the asserts that follow report what is missing.
     */
    private static void waitFor(View progressBar) throws InterruptedException {
        for (int i = 0; i < 500 && progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listsTheVideosOfThePlayingTrackAndSaysNoResultOnAnEmptyAnswer() throws Exception {
        server = ClipSearchServer.start(VIDEOS);
        ApplicationConfig.clipSearchServerUrl = server.getBaseUrl();
        // Dropping the static instance means any ClipSource kept from before does not outlive the
        // address change above.
        ReflectionHelpers.setStaticField(ClipSource.class, "instance", null);
        PlayerManager player = PlayerSdkSupport.play(PlayerSdkSupport.start());
        String artist = player.getCurrentTrack().getArtistName();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ClipFinderView page = new ClipFinderView(activity);
        root.addView(page);
        // The page searches once it is attached. Measuring and laying it out after the wait is
        // what makes the RecyclerView create row views; without it getChildCount would be 0.
        waitFor(page.findViewById(R.id.view_clip_finder_progress_bar));
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 480, 800);

        // The query is the artist name, a space and the track title.
        assertEquals(artist + " Alpha Song", server.getLastQuery());
        RecyclerView list = page.findViewById(R.id.view_clip_finder_recycler_view);
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Alpha Song live", ((TextView) row.findViewById(R.id.view_row_video_title)).getText().toString());
        assertEquals("3:05", ((TextView) row.findViewById(R.id.view_row_video_duration)).getText().toString());
        assertEquals("1K views", ((TextView) row.findViewById(R.id.view_row_video_view_count)).getText().toString());
        row.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The row's id vid1 becomes the watch address opened with ACTION_VIEW.
        assertEquals("http://www.youtube.com/watch?v=vid1", opened.getDataString());

        // The next track, opened again: the server finds nothing
        server.setVideos("[]");
        player.skipNext();
        PlayerSdkSupport.idle();
        // Removing and re-adding the page attaches it again, so it searches for the track now
        // playing.
        root.removeView(page);
        root.addView(page);
        waitFor(page.findViewById(R.id.view_clip_finder_progress_bar));
        assertEquals(artist + " Bravo Song", server.getLastQuery());
        assertTrue(page.findViewById(R.id.view_clip_finder_error_view).isShown());
        assertEquals(activity.getString(R.string.clip_finder_no_result),
                ((TextView) page.findViewById(R.id.view_clip_finder_error_description)).getText().toString());
    }
}
