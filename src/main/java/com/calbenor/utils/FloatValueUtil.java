/*
 * Rounds half-up to one decimal via the float's shortest decimal string, so 2.25f becomes 2.3.
 */
package com.calbenor.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FloatValueUtil {

    /**
     * 四舍五入保留一位小数
     */
    public static float FormatFloat(float value) {
        return new BigDecimal(Float.toString(value)).setScale(1, RoundingMode.HALF_UP).floatValue();
    }
}
