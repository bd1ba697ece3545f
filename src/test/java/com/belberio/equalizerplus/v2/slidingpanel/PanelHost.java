package com.belberio.equalizerplus.v2.slidingpanel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belberio.equalizerplus.activities.BasePlayerActivity;
import com.belberio.equalizerplus.playback.EqualizerController;
import com.belberio.equalizerplusforandroidpro.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerSdkSupport;

/**
 * A screen of the later version that hosts the player panel (the search detail screen's layout),
 * as HomeActivity and the detail screens do; and what the panel's tests do on it.
 */
public class PanelHost extends BasePlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_detail);
    }

    @Override
    protected int getPlayerSlidingPanelId() {
        return R.id.activity_search_detail_player_sliding_panel;
    }

    @Override
    protected int getSlidingUpPanelLayoutId() {
        return R.id.activity_search_detail_sliding_up_panel_layout;
    }

    /** A new process playing the library (its equalizer controller and local broadcasts anew too). */
    public static PlayerManager startPlaying() {
        ReflectionHelpers.setStaticField(EqualizerController.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        return PlayerSdkSupport.play(PlayerSdkSupport.start());
    }

    /** Opens the screen and expands its panel with the EQ button. */
    public static PanelHost expanded() {
        PanelHost host = Robolectric.buildActivity(PanelHost.class).setup().get();
        host.findViewById(R.id.view_player_sliding_panel_btn_eq).performClick();
        host.settle();
        return host;
    }

    /** Lets slides and page changes run to their end, frame by frame, as drawing does. */
    public void settle() {
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            slidingUpPanelLayout.computeScroll();
        }
    }

    public SlidingUpPanelLayout getSlidingUpPanelLayout() {
        return slidingUpPanelLayout;
    }

    /** Taps a view, then lets what it started run. */
    public void tap(int id) {
        findViewById(id).performClick();
        settle();
    }

    /** Types in the dialog shown (if it has a field) and confirms it. */
    public void confirmDialog(String text) {
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** A touch on a view at a point of the view. */
    public static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
