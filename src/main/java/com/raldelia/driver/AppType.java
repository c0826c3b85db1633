package com.raldelia.driver;

/**
 * Kinds of client app. Constants.APP_TYPE picks one.
 */
public enum  AppType {
    //主管理APP
    MAIN_APP,
    //司机端APP
    DRIVER_APP,
    //乘客端APP
    PASSENGER_APP,
}
