package com.solrorel.live.yese;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Generated from the permission declared in the app manifest. Rename it there, not here.
     */
    public static final String LOGINFAILED = "com.solrorel.LOGINFAILED";
  }
}
