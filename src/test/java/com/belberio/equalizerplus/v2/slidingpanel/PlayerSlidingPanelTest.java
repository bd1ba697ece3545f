/*
 * Exercises the player panel on PanelHost, with the player SDK's test support playing the library.
 * Assertions check the panel state, the current page ids of the stacked screens and the player's
 * own state after taps, menu items and synthetic touches. Every test starts playback afresh
 * through PanelHost.startPlaying and settles the looper after most actions, so slides and page
 * changes finish before anything is asserted. The tests cover expanding and collapsing,
 * play-pause, the page toggles and the overflow menu, seeking by dragging the cover vinyl, the
 * shuffle toggle, and the current list's tap, delete and drag-to-reorder.
 */
package com.belberio.equalizerplus.v2.slidingpanel;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belberio.equalizerplus.adapters.CurrentListAdapter;
import com.belberio.equalizerplus.util.TimeFormatter;
import com.belberio.equalizerplusforandroidpro.R;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import app.model.Track;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerSdkSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The later version's player panel, on a screen that hosts it, with the library playing.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerSlidingPanelTest {

    /**
     * The second stacked screen holds the pages opened over the first, such as the current list,
     * the sleep timer and the clip finder. Its page id is "none" when nothing is open there.
     */
    private static StackedScreen front(PanelHost host) {
        return (StackedScreen) host.findViewById(R.id.view_player_sliding_panel_second_stacked_screen);
    }

    @Test
    public void expandsCollapsesAndItsButtonsAndMenuAct() {
        PlayerManager player = PanelHost.startPlaying();
        PanelHost host = PanelHost.expanded();
        SlidingUpPanelLayout layout = host.getSlidingUpPanelLayout();
        // Expanding through the EQ button also leaves the first stacked screen on the equalizer
        // page.
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, layout.getPanelState());
        assertEquals("EqualizerPage", ((StackedScreen) host.findViewById(R.id.view_player_sliding_panel_first_stacked_screen)).getCurrentPageId());
        // Back on the expanded panel, with no front page open, collapses the panel.
        host.onBackPressed();
        host.settle();
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, layout.getPanelState());

        TextView name = host.findViewById(R.id.view_player_sliding_panel_music_name);
        assertEquals(player.getCurrentTrack().getTitle(), name.getText().toString());
        host.tap(R.id.view_player_sliding_panel_btn_play_pause);
        // Two taps on play-pause must pause and then resume the player itself, not just change the
        // button.
        assertFalse(player.isPlaying());
        host.tap(R.id.view_player_sliding_panel_btn_play_pause);
        assertTrue(player.isPlaying());

        // The EQ tap expands the panel again. The current-list button then toggles its page on the
        // front screen, and a second tap closes it.
        host.tap(R.id.view_player_sliding_panel_btn_eq);
        host.tap(R.id.view_player_sliding_panel_btn_current_list);
        assertEquals("CurrentSetListPage", front(host).getCurrentPageId());
        host.tap(R.id.view_player_sliding_panel_btn_current_list);
        assertEquals("none", front(host).getCurrentPageId());

        PlayerSlidingPanel panel = host.getSlidingPanel();
        // The overflow tap opens the popup. Its items are then driven straight through
        // onMenuItemClick with fake menu items, without touching the popup's own views.
        host.tap(R.id.view_player_sliding_panel_btn_overflow);
        panel.onMenuItemClick(new RoboMenuItem(R.id.popup_player_sliding_panel_sleep_timer));
        host.settle();
        assertEquals("SleepTimerPage", front(host).getCurrentPageId());
        // Back closes only the front page here and leaves the panel expanded, unlike the earlier
        // back that collapsed it.
        host.onBackPressed();
        host.settle();
        assertEquals("none", front(host).getCurrentPageId());
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, layout.getPanelState());
        panel.onMenuItemClick(new RoboMenuItem(R.id.popup_player_sliding_panel_clip_finder));
        host.settle();
        assertEquals("ClipFinderPage", front(host).getCurrentPageId());

        String title = player.getCurrentTrack().getTitle();
        panel.onMenuItemClick(new RoboMenuItem(R.id.popup_player_sliding_panel_share_track));
        // Sharing starts a chooser, so the share intent is the one wrapped in EXTRA_INTENT. Its
        // text must contain the title of the current track.
        Intent share = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(title));

        // Removing all tracks empties the player's list and blanks the title shown on the panel.
        panel.onMenuItemClick(new RoboMenuItem(R.id.popup_player_sliding_panel_remove_all));
        host.settle();
        assertTrue(player.getTrackList().isEmpty());
        assertEquals("", name.getText().toString());
    }

    @Test
    public void theCoverPageSeeksByDraggingTheVinyl() {
        PlayerManager player = PanelHost.startPlaying();
        // Seeking to one minute and pausing before the screen is built gives a paused player at a
        // known position. The screen opens on the cover page.
        player.seekTo(60000);
        player.pause();
        PlayerSdkSupport.idle();
        PanelHost host = Robolectric.buildActivity(PanelHost.class).setup().get();
        assertEquals("CoverPage", ((StackedScreen) host.findViewById(R.id.view_player_sliding_panel_first_stacked_screen)).getCurrentPageId());

        View vinyl = host.findViewById(R.id.view_cover_vinyl);
        // The drag runs on a circle of radius 50 pixels around the vinyl's centre.
        float cx = vinyl.getWidth() / 2f;
        float cy = vinyl.getHeight() / 2f;
        // the drag's angles as the turning vinyl sees them: 200 then 110 degrees, a quarter turn back
        double from = Math.toRadians(200 - vinyl.getRotation() % 360);
        // Going back by π/2 from the start angle makes the drag a quarter turn against the start.
        double to = from - Math.PI / 2;
        float fromX = cx + 50 * (float) Math.cos(from), fromY = cy + 50 * (float) Math.sin(from);
        float toX = cx + 50 * (float) Math.cos(to), toY = cy + 50 * (float) Math.sin(to);
        int before = player.getCurrentPosition();
        // A move at the start point comes before the quarter-turn move, so the drag begins exactly
        // where it was pressed.
        PanelHost.touch(vinyl, MotionEvent.ACTION_DOWN, fromX, fromY);
        PanelHost.touch(vinyl, MotionEvent.ACTION_MOVE, fromX, fromY);
        PanelHost.touch(vinyl, MotionEvent.ACTION_MOVE, toX, toY);
        PanelHost.touch(vinyl, MotionEvent.ACTION_UP, toX, toY);
        PlayerSdkSupport.idle();
        // 1810 ms a turn
        assertEquals(before - 452, player.getCurrentPosition(), 20);
        TextView time = host.findViewById(R.id.player_control_repeat_current_progress);
        // The seek must also refresh the progress label, formatted by TimeFormatter from the
        // player's new position.
        assertEquals(TimeFormatter.formatDuration(player.getCurrentPosition()), time.getText().toString());
    }

    @Test
    public void theShuffleButtonTogglesShuffleAndShowsIt() {
        PlayerManager player = PanelHost.startPlaying();
        PanelHost host = PanelHost.expanded();
        ImageButton shuffle = host.findViewById(R.id.view_player_control_btn_shuffle);
        // The first tap turns shuffle on and the second turns it off. Each time, the button
        // drawable's level follows: 1 for on, 0 for off.
        for (boolean on : new boolean[] { true, false }) {
            host.tap(R.id.view_player_control_btn_shuffle);
            assertEquals(on, player.isShuffleEnabled());
            assertEquals(on ? 1 : 0, shuffle.getDrawable().getLevel());
        }
    }

    @Test
    public void theCurrentListPlaysATappedTrackDeletesAndReordersByDrag() {
        PlayerManager player = PanelHost.startPlaying();
        PanelHost host = PanelHost.expanded();
        host.tap(R.id.view_player_sliding_panel_btn_current_list);
        ListView list = host.findViewById(R.id.view_current_setlist_list_view);
        int count = player.getTrackList().size();
        // The list's adapter must hold exactly as many rows as the player has tracks.
        assertEquals(count, list.getAdapter().getCount());

        Track third = player.getTrackList().get(2);
        // Clicking the third row must make the third track the current one.
        list.getChildAt(2).performClick();
        host.settle();
        assertEquals(third, player.getCurrentTrack());

        Track first = player.getTrackList().get(0);
        // The row's delete button removes that track from both the player and the adapter.
        list.getChildAt(0).findViewById(R.id.row_current_list_delete_button).performClick();
        host.settle();
        assertEquals(count - 1, list.getAdapter().getCount());
        assertFalse(player.getTrackList().contains(first));

        Track top = player.getTrackList().get(0);
        View handle = list.getChildAt(0).findViewById(R.id.row_current_list_drag_button);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        int[] listAt = new int[2];
        list.getLocationInWindow(listAt);
        // The handle's centre is found in the list's coordinates. The list's window position is
        // subtracted from the handle's, then half the handle's size is added.
        float x = at[0] - listAt[0] + handle.getWidth() / 2f;
        float y = at[1] - listAt[1] + handle.getHeight() / 2f;
        // pressed on its handle, the row is picked up (as the list's draggable manager does)
        PanelHost.touch(list, MotionEvent.ACTION_DOWN, x, y);
        ((DynamicListView) list).startDragging(0);
        // Six moves of a quarter row each carry the row down 6 × 1/4 = 1.5 rows, and each move is
        // settled so the list can swap rows as the dragged one passes. The up lands at the same
        // 1.5 rows.
        int rowHeight = list.getChildAt(0).getHeight();
        for (int i = 1; i <= 6; i++) {
            PanelHost.touch(list, MotionEvent.ACTION_MOVE, x, y + i * rowHeight / 4f);
            host.settle();
        }
        PanelHost.touch(list, MotionEvent.ACTION_UP, x, y + 1.5f * rowHeight);
        host.settle();
        // After the drop the first track has changed and the adapter's order equals the player's,
        // so the reorder reached the player.
        assertNotEquals(top, player.getTrackList().get(0));
        assertEquals(((CurrentListAdapter) list.getAdapter()).getItemList(), player.getTrackList());
    }
}
