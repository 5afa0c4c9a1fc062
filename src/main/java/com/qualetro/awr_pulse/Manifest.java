package com.qualetro.awr_pulse;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission name constant generated at build time from the manifest.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="com.qualetro.awr_pulse.free.permission.C2D_MESSAGE";
  }
}
