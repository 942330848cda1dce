/*
 * Holds the app's one custom permission name as a compile-time constant.
 */
package com.ixlazo.wtapp;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.ixlazo.wtapp.permission.JPUSH_MESSAGE";
  }
}
