/*
 * Validates phone-number format with one precompiled pattern.
 */
package com.raldelia.driver.kit;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class RegexpKit {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 大陆 11 位手机号
     */
    public static boolean verifyMobile(String mob) {
        // Null fails, 13800000000 passes, and 12800000000 fails on its second digit.
        return mob != null && MOBILE.matcher(mob).matches();
    }
}
