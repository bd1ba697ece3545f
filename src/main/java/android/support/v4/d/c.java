/*
 * Implements every d operation by passing the call and its arguments straight to the matching
 * static helper in f, which does the work on a platform EdgeEffect.
 */
package android.support.v4.d;

import android.content.Context;
import android.graphics.Canvas;

class c
        implements d
{
    @Override
    public Object a(Context context)
    {
        // Every other method here expects this returned EdgeEffect back. Passing any other object
        // fails the cast inside f.
        return f.a(context);
    }

    @Override
    public void a(Object edgeEffect, int width, int height)
    {
        f.a(edgeEffect, width, height);
    }

    @Override
    public boolean a(Object edgeEffect)
    {
        return f.a(edgeEffect);
    }

    @Override
    public boolean a(Object edgeEffect, float deltaDistance)
    {
        return f.a(edgeEffect, deltaDistance);
    }

    @Override
    public boolean b(Object edgeEffect)
    {
        return f.b(edgeEffect);
    }

    @Override
    public boolean a(Object edgeEffect, int velocity)
    {
        return f.a(edgeEffect, velocity);
    }

    @Override
    public boolean a(Object edgeEffect, Canvas canvas)
    {
        return f.a(edgeEffect, canvas);
    }
}
