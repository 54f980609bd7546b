/*
 * Converts a Julian day number to a packed Persian date. packedDate takes the Gregorian year of
 * the day, asks march for the March day that starts the Persian year, and counts days from it.
 * march, leapIndex and jumpAt each walk the breaks table to find the interval holding a year. No
 * state is kept, so calls may come in any order.
 */
package com.mohamadamin.persianmaterialdatetimepicker.utils;

/**
 * Julian day number to Persian (Jalali) date, with the arithmetic leap-year rule of the 33-year
 * cycles between the known break years (Borkowski). Correct for the Persian years -61 to 3177.
 */
public class JalaliConverter {

    // Persian years where the 33-year cycle pattern breaks
    private static final int[] breaks = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    /**
     * Returns year << 16 | month << 8 | day, with a 0-based month (0 = Farvardin).
     */
    public static long packedDate(long julianDay) {
        long gy = gregorianYear(julianDay);
        // jy is the Persian year that starts in March of gy; if the day comes before that start,
        // the else branch moves to jy - 1.
        long jy = gy - 621;

        // Julian day of 1 Farvardin in Gregorian year gy (a day in March)
        long farvardin1 = gregorianToJulianDay(gy, 3, march(jy));
        long k = julianDay - farvardin1;
        long month;
        long day;
        if (k >= 0) {
            // k counts days from 1 Farvardin: k = 185 gives month 5, day 31, the last day of the
            // sixth month, and k = 186 becomes day 1 of month 6 below.
            if (k <= 185) {
                // the first six months have 31 days
                month = k / 31;
                day = k % 31 + 1;
                // Read back as year = v >> 16, month = (v >> 8) & 0xFF and day = v & 0xFF; month
                // and day both fit in eight bits.
                return (jy << 16) | (month << 8) | day;
            }
            k -= 186;
        } else {
            // Before 1 Farvardin: the last months of the previous year, whose Esfand has 30 days
            // when this year is the first after a leap year.
            k += 179;
            // For k = -1, k becomes 178, giving month 11, day 29; with the extra day it is 179,
            // giving month 11, day 30.
            if (leapIndex(jy) == 1) {
                k += 1;
            }
            jy -= 1;
        }
        month = 6 + k / 30;
        day = k % 30 + 1;
        return (jy << 16) | (month << 8) | day;
    }

    // The day of March on which Persian year jy begins
    private static long march(long jy) {
        long gy = jy + 621;
        long leapJ = -14;
        long jp = breaks[0];
        for (int i = 1; i < breaks.length; i++) {
            long jm = breaks[i];
            if (jy < jm) {
                break;
            }
            long interval = jm - jp;
            // A whole interval adds eight leap years per 33 years plus one per four years left
            // over; the 29-year interval from 9 to 38 adds 0 * 8 + 29 / 4 = 7.
            leapJ += div(interval, 33) * 8 + div(mod(interval, 33), 4);
            jp = jm;
        }
        long jump = jumpAt(jy);
        long n = jy - jp;
        leapJ += div(n, 33) * 8 + div(mod(n, 33) + 3, 4);
        if (mod(jump, 33) == 4 && jump - n == 4) {
            leapJ += 1;
        }
        long leapG = div(gy, 4) - div((div(gy, 100) + 1) * 3, 4) - 150;
        return 20 + leapJ - leapG;
    }

    // Place of year jy in its leap cycle: 0 for a leap year, 1 for the year after one
    private static long leapIndex(long jy) {
        long jp = breaks[0];
        for (int i = 1; i < breaks.length; i++) {
            long jm = breaks[i];
            if (jy < jm) {
                break;
            }
            jp = jm;
        }
        long jump = jumpAt(jy);
        long n = jy - jp;
        if (jump - n < 6) {
            n = n - jump + div(jump + 4, 33) * 33;
        }
        // If n + 1 is a multiple of 33, the inner mod is 0, and -1 % 4 stays -1 in Java, which the
        // next test turns into 4.
        long leap = mod(mod(n + 1, 33) - 1, 4);
        if (leap == -1) {
            leap = 4;
        }
        return leap;
    }

    // Length of the break interval that holds year jy
    private static long jumpAt(long jy) {
        long jp = breaks[0];
        long jump = 0;
        for (int i = 1; i < breaks.length; i++) {
            long jm = breaks[i];
            jump = jm - jp;
            if (jy < jm) {
                break;
            }
            jp = jm;
        }
        return jump;
    }

    // Gregorian year of a Julian day number
    private static long gregorianYear(long jdn) {
        long j = 4 * jdn + 139361631;
        j = j + div(div(4 * jdn + 183187720, 146097) * 3, 4) * 4 - 3908;
        long i = div(mod(j, 1461), 4) * 5 + 308;
        long gm = mod(div(i, 153), 12) + 1;
        // j counts years from March, so div(8 - gm, 6), which is 1 for January (7 / 6) and
        // February and 0 from March on, adds a year for those two months.
        return div(j, 1461) - 100100 + div(8 - gm, 6);
    }

    // Julian day number of a Gregorian date
    private static long gregorianToJulianDay(long gy, long gm, long gd) {
        // Months are counted from March: div(gm - 8, 6) is -1 for January and February (-7 / 6
        // truncates to -1), and mod(gm + 9, 12) makes March 0 and April 1, which adds (153 + 2) /
        // 5 = 31 days.
        long d = div((gy + div(gm - 8, 6) + 100100) * 1461, 4)
                + div(153 * mod(gm + 9, 12) + 2, 5)
                + gd - 34840408;
        return d - div(div(gy + 100100 + div(gm - 8, 6), 100) * 3, 4) + 752;
    }

    // Division and remainder truncated toward zero, as the algorithm is defined
    private static long div(long a, long b) {
        return a / b;
    }

    private static long mod(long a, long b) {
        return a % b;
    }
}
