package jp.co.braretro.capagemarker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "jp.co.braretro.capagemarker";
  public static final String BUILD_TYPE = "releaseUploadKey";
}
