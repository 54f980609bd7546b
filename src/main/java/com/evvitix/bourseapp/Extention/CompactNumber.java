/*
 * Shortens a count to at most two decimals with a B, M or K suffix, checking the largest unit
 * first and returning values under 1000 unchanged.
 */
package com.evvitix.bourseapp.Extention;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Short form of large volumes and values: 2345678901 gives "2.35 B", 4500000 gives "4.5 M".
 */
public class CompactNumber {

    public static String formatCompact(long value) {
        DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH));
        // The thresholds compare the magnitude while the division keeps the sign, so -4500000
        // gives "-4.5 M" and 999 gives "999".
        long abs = Math.abs(value);
        if (abs >= 1000000000L)
            return df.format(value / 1000000000.0) + " B";
        if (abs >= 1000000L)
            return df.format(value / 1000000.0) + " M";
        if (abs >= 1000L)
            return df.format(value / 1000.0) + " K";
        return String.valueOf(value);
    }
}
