/*
 * Implements every d operation without any edge effect object. The factory returns null and
 * setting the size is ignored. The finished check always reports true, and pull, release, absorb
 * and draw all return false.
 */
package android.support.v4.d;

import android.content.Context;
import android.graphics.Canvas;

class b
        implements d
{
    @Override
    public Object a(Context context)
    {
        return null;
    }

    @Override
    public void a(Object edgeEffect, int width, int height) {}

    @Override
    public boolean a(Object edgeEffect)
    {
        return true;
    }

    @Override
    public boolean a(Object edgeEffect, float deltaDistance)
    {
        return false;
    }

    @Override
    public boolean b(Object edgeEffect)
    {
        return false;
    }

    @Override
    public boolean a(Object edgeEffect, int velocity)
    {
        return false;
    }

    @Override
    public boolean a(Object edgeEffect, Canvas canvas)
    {
        return false;
    }
}
