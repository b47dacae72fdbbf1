package cn.sy233.pay;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "cn.sy233.pay";
  public static final String BUILD_TYPE = "release";
  public static final String CHANNEL = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "2.0";
}
