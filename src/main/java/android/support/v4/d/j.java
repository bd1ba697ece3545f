/*
 * Implements each h operation by passing it to the static helpers in l, which wrap an
 * OverScroller. Only d skips l and returns 0.
 */
package android.support.v4.d;

import android.content.Context;
import android.view.animation.Interpolator;

class j
        implements h
{
    @Override
    public Object a(Context context, Interpolator interpolator)
    {
        // Every later call must pass back the scroller object that l creates here.
        return l.a(context, interpolator);
    }

    @Override
    public boolean a(Object scroller)
    {
        return l.a(scroller);
    }

    @Override
    public int b(Object scroller)
    {
        return l.b(scroller);
    }

    @Override
    public int c(Object scroller)
    {
        return l.c(scroller);
    }

    @Override
    public float d(Object scroller)
    {
        return 0.0f;
    }

    @Override
    public boolean e(Object scroller)
    {
        // The method names differ between the two classes: e calls l.d, f calls l.e, g calls l.f
        // and h calls l.g. Check l when tracing a call.
        return l.d(scroller);
    }

    @Override
    public void a(Object scroller, int startX, int startY, int dx, int dy, int duration)
    {
        l.a(scroller, startX, startY, dx, dy, duration);
    }

    @Override
    public void a(Object scroller, int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY)
    {
        l.a(scroller, startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    @Override
    public void f(Object scroller)
    {
        l.e(scroller);
    }

    @Override
    public int g(Object scroller)
    {
        return l.f(scroller);
    }

    @Override
    public int h(Object scroller)
    {
        return l.g(scroller);
    }
}
