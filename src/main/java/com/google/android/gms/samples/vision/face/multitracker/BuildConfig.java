package com.google.android.gms.samples.vision.face.multitracker;

/**
 * 自动生成的编译配置类
 * 包含给定构建信息属性的类
 *
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.google.android.gms.samples.vision.face.multitracker";
  public static final String BUILD_TYPE = "releaseUploadKey";
}
