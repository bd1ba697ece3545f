/*
 * Checks the touch handling of two custom views. Each view is put alone in a fixed-size
 * FrameLayout in the same activity and receives synthetic down, move and up events. Dragging the
 * gauge from its middle to its top edge must report a first value strictly between 0 and 1 and
 * finish at 1. Dragging equalizer band 3 from its own position to the top must raise it to 1,
 * report index 3 last and leave band 2 as it was.
 */
package com.belberio.equalizerplus.views;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belberio.equalizerplus.views.gauge.GaugeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The later version's touch controls, shown in an activity: the bass boost gauge takes the value
 * under the finger, and the equalizer view moves the band that is dragged and reports it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TouchViewsTest {

    /**
     * Replaces the activity's content with a FrameLayout holding the view at width x height.
     * Idling the main looper lets layout run; getWidth and getHeight are 0 before that.
     */
    private static <T extends View> T show(T view, int width, int height) {
        Activity activity = (Activity) view.getContext();
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the last argument is the meta state. The
        // event comes from obtain()'s pool, so it is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void theGaugeTakesTheTouchedValueAndTheEqualizerReportsTheDraggedBand() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        final List<Float> gaugeValues = new ArrayList<>();
        GaugeView gauge = show(new GaugeView(activity, null), 300, 400);
        gauge.setEnabled(true);
        gauge.addListener(value -> gaugeValues.add(value));
        float x = gauge.getWidth() / 2f;
        touch(gauge, MotionEvent.ACTION_DOWN, x, gauge.getHeight() / 2f);
        // y = 0 is the top edge, which gives the gauge's highest value, 1.
        touch(gauge, MotionEvent.ACTION_MOVE, x, 0);
        touch(gauge, MotionEvent.ACTION_UP, x, 0);
        assertEquals(1f, gauge.getGaugeValue(), 0.001f);
        assertTrue(gaugeValues.get(0) > 0f && gaugeValues.get(0) < 1f);
        assertEquals(1f, gaugeValues.get(gaugeValues.size() - 1), 0.001f);

        final List<String> changes = new ArrayList<>();
        EqualizerView equalizer = show(new EqualizerView(activity, null), 700, 500);
        equalizer.setOnEqualizerValuesChangeListener(new EqualizerView.OnEqualizerValuesChangeListener() {
            @Override
            public void onSelectorValueChanged(short index, float value) {
                changes.add(index + ":" + value);
            }

            @Override
            public void onEqualizerValuesChanged(float[] values) {
            }
        });
        float before = equalizer.getEqualizerValues()[3];
        // selectors is read as a field, and getSelectorX/Y give that band's own point, so the down
        // event lands on band 3 rather than a neighbour.
        EqualizerView.Selector band = equalizer.selectors[3];
        float bandX = equalizer.getSelectorX(band, 3);
        touch(equalizer, MotionEvent.ACTION_DOWN, bandX, equalizer.getSelectorY(band, 3));
        touch(equalizer, MotionEvent.ACTION_MOVE, bandX, 0);
        touch(equalizer, MotionEvent.ACTION_UP, bandX, 0);
        float after = equalizer.getEqualizerValues()[3];
        assertTrue(after > before);
        assertEquals(1f, after, 0.001f);
        // The listener writes the short index as a number, so the last entry is "3:" followed by
        // the new value.
        assertEquals("3:" + after, changes.get(changes.size() - 1));
        assertEquals(before, equalizer.getEqualizerValues()[2], 0f);
    }
}
