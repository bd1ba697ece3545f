/*
 * Static helpers that create a platform EdgeEffect and drive it through an untyped Object handle,
 * so callers never name the EdgeEffect type. Each method casts the handle back before calling the
 * matching EdgeEffect method.
 */
package android.support.v4.d;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.EdgeEffect;

class f
{
    public static Object a(Context context)
    {
        return new EdgeEffect(context);
    }

    public static void a(Object edgeEffect, int width, int height)
    {
        ((EdgeEffect) edgeEffect).setSize(width, height);
    }

    public static boolean a(Object edgeEffect)
    {
        return ((EdgeEffect) edgeEffect).isFinished();
    }

    public static boolean a(Object edgeEffect, float deltaDistance)
    {
        ((EdgeEffect) edgeEffect).onPull(deltaDistance);
        // Pull and absorb return true whatever happens, while release returns whether the effect
        // has finished after onRelease.
        return true;
    }

    public static boolean b(Object edgeEffect)
    {
        ((EdgeEffect) edgeEffect).onRelease();
        return ((EdgeEffect) edgeEffect).isFinished();
    }

    public static boolean a(Object edgeEffect, int velocity)
    {
        ((EdgeEffect) edgeEffect).onAbsorb(velocity);
        return true;
    }

    public static boolean a(Object edgeEffect, Canvas canvas)
    {
        return ((EdgeEffect) edgeEffect).draw(canvas);
    }
}
