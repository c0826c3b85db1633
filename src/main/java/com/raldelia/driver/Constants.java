/*
 * Fixed app-wide values: the app type, zero defaults for message and image-selection codes, and
 * package names of two map apps and a chat app.
 */
package com.raldelia.driver;

public interface Constants {

    //应用类型
    AppType APP_TYPE = AppType.MAIN_APP;


    int MESSAGE_TO_DEFAULT = 0;
    int INTENT_CODE_IMG_SELECTED_DEFAULT = 0;

    /**
     * 地图的包名
     */
    String BAIDU = "com.baidu.BaiduMap";
    String GAODE = "com.autonavi.minimap";

    /**
     * 微信包名
     */
    String WECHAT = "com.tencent.mm";

}
