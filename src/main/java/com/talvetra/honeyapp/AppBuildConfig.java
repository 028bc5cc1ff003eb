/*
 * Compile-time constants for a release, non-debug build of this package, with its version code,
 * version name, build number and channel.
 */
package com.talvetra.honeyapp;

public final class AppBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talvetra.honeyapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 41;
  public static final String VERSION_NAME = "1.8.1";

  public static final int BUILD_NUMBER = 41;

  public static final String CHANNEL = "all";
}
