/*
 * Static facade with no state of its own. Each method passes its arguments in the same order to
 * the static method of the same name on q, p, s, h, o or i, and returns any result unchanged. No
 * argument is checked or altered here, so behaviour on null or out-of-range input is whatever the
 * target does. Most methods end with an int and Object pair that is passed through as it stands.
 */
package e.x;

import java.io.IOException;
import java.util.List;

public final class g extends s {

    public static int L(CharSequence charSequence, String str, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return q.L(charSequence, str, startIndex, ignoreCase, mask, marker);
    }

    public static int K(CharSequence charSequence, char c, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return q.K(charSequence, c, startIndex, ignoreCase, mask, marker);
    }

    public static int P(CharSequence charSequence, char c, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return q.P(charSequence, c, startIndex, ignoreCase, mask, marker);
    }

    public static boolean z(CharSequence charSequence, char c, boolean ignoreCase, int mask, Object marker) {
        return q.z(charSequence, c, ignoreCase, mask, marker);
    }

    public static boolean A(CharSequence charSequence, CharSequence other, boolean ignoreCase, int mask, Object marker) {
        return q.A(charSequence, other, ignoreCase, mask, marker);
    }

    /**
     * The type parameter T carries through to h, so transform is checked against element's type at
     * compile time. Any IOException from h propagates to the caller.
     */
    public static <T> void a(Appendable appendable, T element, e.s.c.l<? super T, ? extends CharSequence> transform)
            throws IOException {
        h.a(appendable, element, transform);
    }

    /**
     * This calls the superclass s by qualified name. Because g.m0 hides s.m0, an unqualified
     * m0(text, count) here would resolve to this same method and recurse without end.
     */
    public static String m0(String text, int count) {
        return s.m0(text, count);
    }

    public static String a0(String text, CharSequence suffix) {
        return q.a0(text, suffix);
    }

    public static String Z(String text, CharSequence prefix) {
        return q.Z(text, prefix);
    }

    /**
     * The return type is the raw List, so callers get no element type from this signature and must
     * cast the elements.
     */
    public static List d0(CharSequence charSequence, char[] delimiters, boolean ignoreCase, int limit, int mask, Object marker) {
        return q.d0(charSequence, delimiters, ignoreCase, limit, mask, marker);
    }

    /**
     * The result is a boxed Integer. Unboxing it into an int throws NullPointerException whenever
     * it is null.
     */
    public static Integer f(String text) {
        return o.f(text);
    }

    public static boolean i(String str, String other, boolean ignoreCase, int mask, Object marker) {
        return p.i(str, other, ignoreCase, mask, marker);
    }

    public static boolean j(String str, String other, boolean ignoreCase) {
        return p.j(str, other, ignoreCase);
    }

    public static String k0(String str, char c, String fallback, int mask, Object marker) {
        return q.k0(str, c, fallback, mask, marker);
    }

    public static String r(String str, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker) {
        return p.r(str, oldValue, newValue, ignoreCase, mask, marker);
    }

    public static CharSequence l0(CharSequence text) {
        return q.l0(text);
    }

    public static String e(String str, String delimiter, int mask, Object marker) {
        return i.e(str, delimiter, mask, marker);
    }

    public static boolean m(String str, int offset, String other, int otherOffset, int length, boolean ignoreCase, int mask, Object marker) {
        return p.m(str, offset, other, otherOffset, length, ignoreCase, mask, marker);
    }

    public static boolean s(String str, String other, int startIndex, boolean ignoreCase) {
        return p.s(str, other, startIndex, ignoreCase);
    }

    public static boolean t(String str, String other, boolean ignoreCase) {
        return p.t(str, other, ignoreCase);
    }

    /**
     * This is the only forwarder in this group that takes a CharSequence rather than a String as
     * its main argument.
     */
    public static String n(CharSequence charSequence, int count) {
        return p.n(charSequence, count);
    }

    public static String q(String str, char oldChar, char newChar, boolean ignoreCase, int mask, Object marker) {
        return p.q(str, oldChar, newChar, ignoreCase, mask, marker);
    }

    public static boolean v(String str, String other, boolean ignoreCase, int mask, Object marker) {
        return p.v(str, other, ignoreCase, mask, marker);
    }

    public static boolean u(String str, String other, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return p.u(str, other, startIndex, ignoreCase, mask, marker);
    }
}
