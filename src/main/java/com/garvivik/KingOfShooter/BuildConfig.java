package com.garvivik.KingOfShooter;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garvivik.KingOfShooter";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 246;
  public static final String VERSION_NAME = "1.2.46";
}
