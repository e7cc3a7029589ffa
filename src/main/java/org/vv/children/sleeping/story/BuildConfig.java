package org.vv.children.sleeping.story;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.vv.children.sleeping.story";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vivo";
  public static final int VERSION_CODE = 98;
  public static final String VERSION_NAME = "2.09";
  public static final int DELAY_HOURS = 30;
  public static final String RELEASE_TIME = "2019-12-04 16:37:02";
}
