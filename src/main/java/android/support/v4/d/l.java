/*
 * Static helpers that create an android.widget.OverScroller and work on it through an Object
 * handle, casting it back on each call. Any object that a did not create here fails with
 * ClassCastException.
 */
package android.support.v4.d;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

class l
{
    public static Object a(Context context, Interpolator interpolator)
    {
        // With a null interpolator, the one-argument constructor is used, which keeps
        // OverScroller's default interpolation.
        if (interpolator != null) {
            return new OverScroller(context, interpolator);
        }
        else {
            return new OverScroller(context);
        }
    }

    public static boolean a(Object scroller)
    {
        return ((OverScroller) scroller).isFinished();
    }

    public static int b(Object scroller)
    {
        return ((OverScroller) scroller).getCurrX();
    }

    public static int c(Object scroller)
    {
        return ((OverScroller) scroller).getCurrY();
    }

    public static boolean d(Object scroller)
    {
        return ((OverScroller) scroller).computeScrollOffset();
    }

    public static void a(Object scroller, int startX, int startY, int dx, int dy, int duration)
    {
        ((OverScroller) scroller).startScroll(startX, startY, dx, dy, duration);
    }

    /**
     * fling keeps the final position within the minX to maxX and minY to maxY bounds. For example,
     * a fling that starts at x 0 with maxX 500 never reports a final x above 500.
     */
    public static void a(Object scroller, int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY)
    {
        ((OverScroller) scroller).fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    public static void e(Object scroller)
    {
        ((OverScroller) scroller).abortAnimation();
    }

    public static int f(Object scroller)
    {
        return ((OverScroller) scroller).getFinalX();
    }

    public static int g(Object scroller)
    {
        return ((OverScroller) scroller).getFinalY();
    }
}
