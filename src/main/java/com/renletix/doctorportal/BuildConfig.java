package com.renletix.doctorportal;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renletix.doctorportal";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 139;
  public static final String VERSION_NAME = "6.6.3";
  public static final String EXTERNAL_URL = "https://clinic-portal.example/DoctorPortalMAP107External/main.wgx";
  public static final String INTERNAL_URL = "http://in.clinic-portal.example/DoctorPortal660Pulse/main.wgx";
  public static final String POST_LOGIN_APP_NAME = "DoctorPortal660Pulse";
  public static final String SERVICE_VERSION = "660";
  public static final Boolean IS_GET_REQUEST = false;
  public static final Boolean IS_PRODUCTION = true;
}
