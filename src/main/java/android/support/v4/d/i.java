/*
 * Implements each h operation with an android.widget.Scroller held as an untyped Object. Every
 * call casts it back and maps the method to the Scroller method of the same role.
 */
package android.support.v4.d;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

class i
        implements h
{
    @Override
    public Object a(Context context, Interpolator interpolator)
    {
        // With a null interpolator, the one-argument Scroller constructor is used, so the platform
        // default interpolation applies.
        if (interpolator != null) {
            return new Scroller(context, interpolator);
        }
        else {
            return new Scroller(context);
        }
    }

    @Override
    public boolean a(Object scroller)
    {
        return ((Scroller) scroller).isFinished();
    }

    @Override
    public int b(Object scroller)
    {
        return ((Scroller) scroller).getCurrX();
    }

    @Override
    public int c(Object scroller)
    {
        return ((Scroller) scroller).getCurrY();
    }

    @Override
    public float d(Object scroller)
    {
        // Always returns 0, whatever state the scroller is in.
        return 0.0f;
    }

    @Override
    public boolean e(Object scroller)
    {
        // computeScrollOffset moves the current position to the present time and returns true
        // while the animation is still running. Callers therefore poll it before reading getCurrX
        // and getCurrY.
        return ((Scroller) scroller).computeScrollOffset();
    }

    @Override
    public void a(Object scroller, int startX, int startY, int dx, int dy, int duration)
    {
        ((Scroller) scroller).startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void a(Object scroller, int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY)
    {
        ((Scroller) scroller).fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    @Override
    public void f(Object scroller)
    {
        ((Scroller) scroller).abortAnimation();
    }

    @Override
    public int g(Object scroller)
    {
        return ((Scroller) scroller).getFinalX();
    }

    @Override
    public int h(Object scroller)
    {
        return ((Scroller) scroller).getFinalY();
    }
}
