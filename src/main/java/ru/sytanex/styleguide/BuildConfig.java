package ru.sytanex.styleguide;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.sytanex.styleguide";
  public static final String BUILD_TYPE = "release";
  public static final String APK_SIGNER_SHA256 = "7fddb633caf31d9b8de4e709a37724cfbfe167d4617d951a259f9466e078af85";
  public static final String FREE_CATALOG_KEY = "mHXthhT3anr6gQSwlaAOBNdhFPiOBGO7bnpvKZMu1B0=";
  public static final String LICENSE_PUBLIC_KEY = "YOUR_LICENSE_PUBLIC_KEY";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "0.12.2";
}
