package jp.co.prineza.myschedule.model;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "jp.co.prineza.micenavi";
  public static final String BUILD_TYPE = "releaseUploadKey";
  public static final String FLAVOR = "micenavi";
  public static final int VERSION_CODE = 44;
  public static final String VERSION_NAME = "1.0.34";
}
