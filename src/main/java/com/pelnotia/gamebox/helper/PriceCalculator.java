/*
 * Multiplies and divides doubles through BigDecimal values built from their printed strings, so no
 * binary rounding error enters the result.
 */
package com.pelnotia.gamebox.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Price arithmetic in exact decimals, so 19.9 * 10 gives 199 and 1990 / 100 gives 19.9.
 */
public class PriceCalculator {

    public static double multiply(double a, double b) {
        return new BigDecimal(String.valueOf(a)).multiply(new BigDecimal(String.valueOf(b))).doubleValue();
    }

    /**
     * The quotient to two decimals.
     */
    public static double divide(double a, double b) {
        // Rounds half up at two decimals: 10 / 3 gives 3.33 and 2 / 3 gives 0.67. A zero divisor
        // throws ArithmeticException.
        return new BigDecimal(String.valueOf(a)).divide(new BigDecimal(String.valueOf(b)), 2, RoundingMode.HALF_UP).doubleValue();
    }
}
