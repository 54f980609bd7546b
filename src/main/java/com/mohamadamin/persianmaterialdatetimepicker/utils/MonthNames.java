/*
 * Gives the twelve Persian month names in calendar order, so a 0-based month index such as the one
 * packedDate packs selects its name.
 */
package com.mohamadamin.persianmaterialdatetimepicker.utils;

/**
 * Persian month names, indexed 0 (Farvardin) to 11 (Esfand).
 */
public class MonthNames {

    public static String[] names = {
            "فروردین",
            "اردیبهشت",
            "خرداد",
            "تیر",
            "مرداد",
            "شهریور",
            "مهر",
            "آبان",
            "آذر",
            "دی",
            "بهمن",
            "اسفند"
    };
}
