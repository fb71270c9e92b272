package net.ixteto.walktracker;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.ixteto.walktracker";
  public static final String BUILD_TYPE = "release";
  public static final long VERSION_CODE = 26040400L;
  public static final String VERSION_NAME = "26040400";
}
