package com.raldelia.driver;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.raldelia.henan";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "henan";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String API_URL = System.getProperty("api.url", "https://api.prod.carpool.example");
  public static final String APP_MODE = "Release";
  public static final String TCP_HOST = System.getProperty("tcp.host", "socket.prod.carpool.example");
  public static final int TCP_PORT = Integer.getInteger("tcp.port", 50002);
  public static final String VER_NAME = "正式版";
  public static final String WX_APPID = "YOUR_WX_APPID";
}
