/*
 * Mirrors the version-config reply as read-only objects. These classes have getters but no
 * setters, so their fields can only be written by code inside them or by reflection.
 */
package com.raldelia.driver.bean;

import java.util.List;

/**
 * 版本信息 /app/base/info/config: {"ver":[{tag, type, code, force, name, desc, url}]}
 */
public class UpdateAPKBean {

    /**
     * Stays null unless it is set, because nothing here substitutes an empty list, so callers must
     * check before iterating.
     */
    private List<VerBean> ver;

    public List<VerBean> getVer() {
        return ver;
    }

    public static class VerBean {
        private String tag;
        private String type;
        private int code;
        private boolean force;
        private String name;
        private String desc;
        private String url;

        public String getTag() {
            return tag;
        }

        public String getType() {
            return type;
        }

        public int getCode() {
            return code;
        }

        public boolean isForce() {
            return force;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getUrl() {
            return url;
        }
    }
}
