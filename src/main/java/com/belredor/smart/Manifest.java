/*
 * Holds one permission name string as a static constant in a nested class.
 */
package com.belredor.smart;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.belredor.smart.permission.JPUSH_MESSAGE";
  }
}
