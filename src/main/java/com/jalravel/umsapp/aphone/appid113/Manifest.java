/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.jalravel.umsapp.aphone.appid113;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.jalravel.umsapp.aphone.appid113.permission.JPUSH_MESSAGE";
  }
}
