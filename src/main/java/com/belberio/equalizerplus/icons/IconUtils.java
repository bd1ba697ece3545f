/*
 * Empty final class: it has no fields or methods and cannot be subclassed.
 */
package com.belberio.equalizerplus.icons;

public final class IconUtils {
}
