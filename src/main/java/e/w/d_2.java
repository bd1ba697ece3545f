/*
 * Exposes five generic static helpers. Each passes its arguments in the same order to the static
 * method of the same name on the superclass i and returns that result unchanged. It holds no
 * state.
 */
package e.w;

import e.s.c.l;

import java.util.List;

public final class d_2 extends i {

    public static <T> Iterable<T> a(c_2<? extends T> asIterable) {
        return i.a(asIterable);
    }

    public static <T> c_2<T> b(c_2<? extends T> take, int n) {
        return i.b(take, n);
    }

    /**
     * The sequence and transform parameters use raw types, so their element types are not checked
     * at compile time on this path.
     */
    public static String e(c_2 sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit,
            CharSequence truncated, l transform, int mask, Object marker) {
        return i.e(sequence, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    public static <T, R> c_2<R> f(c_2<? extends T> map, l<? super T, ? extends R> transform) {
        return i.f(map, transform);
    }

    public static <T> List<T> h(c_2<? extends T> toList) {
        return i.h(toList);
    }
}
