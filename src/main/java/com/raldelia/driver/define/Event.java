/*
 * Plain message classes posted on EventBus: subscribers match on the class, and the public fields
 * carry the ids.
 */
package com.raldelia.driver.define;

/**
 * EventBus 事件
 */
public class Event {

    /**
     * 刷新进行中的行程
     */
    public static class RouteRunningRefresh {
        public String rid;
    }

    /**
     * 刷新行程的订单
     */
    public static class OrderListRefresh {
        public String rid;
        public String oid;
    }
}
