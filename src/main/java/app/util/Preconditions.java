/*
 * Argument check helper; checkNotNull throws NullPointerException with a fixed message on null.
 */
package app.util;

import java.util.Objects;

public final class Preconditions {

    public static void checkNotNull(Object object) {
        check(object, "Object can not be null.");
    }

    private static void check(Object object, String msg) {
        Objects.requireNonNull(object, msg);
    }

}
