/*
 * Converts digits character by character between Latin and Persian or Arabic-Indic forms, groups
 * the integer part of a number string with commas, and rounds doubles to two decimals with English
 * symbols, so the output never depends on the device locale. Each string method returns null for
 * null, except format, which returns an empty string.
 */
package com.evvitix.bourseapp.Extention;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Digit and number text helpers used by the lists and the symbol page.
 */
public class DigitUtils {

    /**
     * Indexed by digit value, so position 0 holds the Persian zero and c - '0' picks the matching
     * glyph.
     */
    private static final char[] persianDigits = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};

    // "12:30" becomes "۱۲:۳۰"; other characters stay as they are
    public static String toPersianDigits(String text) {
        if (text == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= '0' && c <= '9')
                sb.append(persianDigits[c - '0']);
            else
                sb.append(c);
        }
        return sb.toString();
    }

    // Persian and Arabic-Indic digits back to 0-9
    public static String toLatinDigits(String text) {
        if (text == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Each digit range is contiguous, so subtracting its zero gives the digit value: '۵'
            // minus '۰' is 5, appended as '5'.
            if (c >= '۰' && c <= '۹')
                sb.append((char) ('0' + (c - '۰')));
            else if (c >= '٠' && c <= '٩')
                sb.append((char) ('0' + (c - '٠')));
            else
                sb.append(c);
        }
        return sb.toString();
    }

    // "1234567" becomes "1,234,567"; a sign and a decimal part are kept: "-1234.56" gives "-1,234.56"
    public static String addThousandsSeparators(String number) {
        if (number == null)
            return null;
        int dot = number.indexOf('.');
        String integerPart = dot >= 0 ? number.substring(0, dot) : number;
        String decimalPart = dot >= 0 ? number.substring(dot) : "";
        // The lookahead matches a digit followed by whole groups of three digits up to the end. In
        // "1234567" it matches the 1 and the 4, giving "1,234,567", and splitting at the dot first
        // keeps the decimal digits out of the grouping.
        return integerPart.replaceAll("(\\d)(?=(\\d{3})+$)", "$1,") + decimalPart;
    }

    // Up to two decimals with no trailing zeros, in Latin digits: 75.456 gives "75.46" and 3.0 gives "3"
    public static String formatDecimal(double value) {
        DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ENGLISH));
        return df.format(value);
    }

    // Display form of a title: Persian digits, and "" for a missing title
    public static String format(String text) {
        if (text == null)
            return "";
        return toPersianDigits(text);
    }
}
