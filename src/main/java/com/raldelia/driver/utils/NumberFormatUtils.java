/*
 * Rounds to two decimals, half-up, on the double's decimal string, so 2.345 gives 2.35 and -2.345
 * gives -2.35.
 */
package com.raldelia.driver.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字格式
 */
public class NumberFormatUtils {

    /**
     * 四舍五入保留两位小数
     */
    public static double rounds(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
