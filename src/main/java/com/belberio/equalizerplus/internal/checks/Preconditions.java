/*
 * Rejects null arguments by delegating to Objects.requireNonNull, which throws a
 * NullPointerException carrying a fixed message.
 */
package com.belberio.equalizerplus.internal.checks;

import java.util.Objects;

public final class Preconditions {

    public static void requireNotNull(final Object obj) {
        requireNotNullWithMessage(obj, "Object can not be null.");
    }

    private static void requireNotNullWithMessage(final Object obj, final String message) {
        Objects.requireNonNull(obj, message);
    }
}
