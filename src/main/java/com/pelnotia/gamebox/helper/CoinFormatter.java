/*
 * Rounds a coin amount half up to two decimals and prints it with US digits and a dot, dropping
 * trailing zeros: 3.10 shows as "3.1", 5.0 as "5".
 */
package com.pelnotia.gamebox.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Coin amounts: a value to two decimals, shown without trailing zeros.
 */
public class CoinFormatter {

    public static String format(double coin) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(toCoinValue(coin));
    }

    public static double toCoinValue(double coin) {
        // Built from the printed string, so 2.005 rounds to 2.01.
        return new BigDecimal(String.valueOf(coin)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
