/*
 * Holds one permission name, prefixed with the application id, as a constant.
 */
package com.belberio.equalizerplus;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.belberio.equalizerplusforandroidpro.permission.C2D_MESSAGE";
  }
}
