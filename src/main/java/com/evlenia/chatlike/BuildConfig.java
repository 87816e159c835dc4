package com.evlenia.chatlike;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evlenia.chatlike";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 380;
  public static final String VERSION_NAME = "3.8.0";
  public static final String UTSVersion = "31454239414241";
  public static final String OAK = "YOUR_APP_KEY";
}
