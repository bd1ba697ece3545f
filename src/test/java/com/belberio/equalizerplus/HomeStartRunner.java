package com.belberio.equalizerplus;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.belberio.equalizerplus.activities.HomeActivity;
import com.belberio.equalizerplus.receivers.PlayerAppWidgetProvider;
import com.belberio.equalizerplusforandroidpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;


import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerSdkSupport;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the later version: with a MediaStore library (TestMusicLibrary) loaded by the
 * local source and the player set up, taps the player widget, whose PendingIntent opens HomeActivity;
 * closes the drawer (open at a first start), shows the Tracks tab, prints what the screen shows and
 * writes target/screen-v2.png. Left out of the test run; `mvn test -Dtest=HomeStartRunner` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeStartRunner {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlayerSdkSupport.start();

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(PlayerAppWidgetProvider.class, R.layout.appwidget_player);
        widgets.getViewFor(widget).findViewById(R.id.appwidget_player_btn_play).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, tap).setup();
        HomeActivity home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        ((DrawerLayout) home.findViewById(R.id.activity_home_drawer_layout)).closeDrawer(GravityCompat.START, false);
        ((ViewPager) home.findViewById(R.id.fragment_music_source_view_pager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();

        View decor = home.getWindow().getDecorView();
        System.out.println("== Screen: " + HomeActivity.class.getName() + " (from " + tap.getComponent().getClassName() + ")");
        StartRunner.print(decor);
        StartRunner.screenshot(decor, "target/screen-v2.png");
        controller.pause().stop().destroy();
    }
}
