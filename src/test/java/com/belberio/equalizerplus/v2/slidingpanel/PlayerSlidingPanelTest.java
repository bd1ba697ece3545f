package com.belberio.equalizerplus.v2.slidingpanel;

import android.widget.TextView;

import com.belberio.equalizerplusforandroidpro.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerSdkSupport;

import static org.junit.Assert.assertEquals;

/**
 * The later version's player panel, on a screen that hosts it, with the library playing.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerSlidingPanelTest {

    /** Lets the panel slide to its end, frame by frame, as drawing does. */
    static void settle(SlidingUpPanelLayout layout) {
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            layout.computeScroll();
        }
    }

    @Test
    public void expandsOnEqAndBackCollapsesIt() {
        PlayerManager player = PlayerSdkSupport.play(PlayerSdkSupport.start());
        PanelHost host = Robolectric.buildActivity(PanelHost.class).setup().get();
        SlidingUpPanelLayout layout = host.findViewById(R.id.activity_search_detail_sliding_up_panel_layout);
        TextView name = host.findViewById(R.id.view_player_sliding_panel_music_name);
        assertEquals(player.getCurrentTrack().getTitle(), name.getText().toString());

        host.findViewById(R.id.view_player_sliding_panel_btn_eq).performClick();
        settle(layout);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, layout.getPanelState());

        host.onBackPressed();
        settle(layout);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, layout.getPanelState());
    }
}
