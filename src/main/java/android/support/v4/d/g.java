/*
 * Gives one scroller API over an implementation chosen by platform level. The constructor picks b,
 * asks it to create the scroller object held in a, and then each public method passes a to one
 * call on b.
 */
package android.support.v4.d;

import android.content.Context;
import android.os.Build;
import android.view.animation.Interpolator;

public class g
{
    h b;
    Object a;

    public static g a(Context context, Interpolator interpolator)
    {
        return new g(context, interpolator);
    }

    g(Context context, Interpolator interpolator)
    {
        // The public path always uses the running device's SDK_INT. For example, 10 selects j, 8
        // selects i, and 14 or above selects k.
        this(Build.VERSION.SDK_INT, context, interpolator);
    }

    private g(int apiVersion, Context context, Interpolator interpolator)
    {
        // Pick the scroller implementation by API level
        if (apiVersion >= 14) {
            b = new k();
        }
        else if (apiVersion >= 9) {
            b = new j();
        }
        else {
            b = new i();
        }
        // a must be created by the same b that later receives it, because the helpers cast it back
        // to their own scroller type.
        a = b.a(context, interpolator);
    }

    public boolean a()
    {
        return b.a(a);
    }

    public int b()
    {
        return b.b(a);
    }

    public int c()
    {
        return b.c(a);
    }

    public int d()
    {
        return b.g(a);
    }

    public int e()
    {
        return b.h(a);
    }

    public float f()
    {
        return b.d(a);
    }

    public boolean g()
    {
        return b.e(a);
    }

    public void a(int startX, int startY, int dx, int dy, int duration)
    {
        b.a(a, startX, startY, dx, dy, duration);
    }

    public void a(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY)
    {
        b.a(a, startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    public void h()
    {
        b.f(a);
    }
}
