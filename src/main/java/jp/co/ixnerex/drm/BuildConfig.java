package jp.co.ixnerex.drm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "jp.co.ixnerex.drm";
  public static final String BUILD_TYPE = "master";
  public static final String FLAVOR = "";
  public static final String LIBRARY_PACKAGE_NAME = "jp.co.ixnerex.drm";
  public static final int VERSION_CODE = 347012;
  public static final String VERSION_NAME = "1.3.3470.12";
}
