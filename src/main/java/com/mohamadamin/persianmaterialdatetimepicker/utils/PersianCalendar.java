package com.mohamadamin.persianmaterialdatetimepicker.utils;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A GregorianCalendar that caches the Persian year, month and day. The cache is recomputed
 * whenever the time or zone is set through the overrides below, and on each read of it.
 */
public class PersianCalendar extends GregorianCalendar {

    private int year;
    private int month;
    private int day;

    private String separator = "/";

    /**
     * Each override calls super first, so updateFields reads the new time. A set field is read
     * only by the getters below, so a year, month and day set in turn are taken together.
     */
    @Override
    public void set(int field, int value) {
        super.set(field, value);
    }

    @Override
    public void setTimeInMillis(long millis) {
        super.setTimeInMillis(millis);
        updateFields();
    }

    @Override
    public void setTimeZone(TimeZone zone) {
        super.setTimeZone(zone);
        updateFields();
    }

    public PersianCalendar() {
        super();
        // The Persian fields come only from getTimeInMillis, so the zone never shifts the date. It
        // is always the day in UTC.
        setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private String padTwoDigits(int value) {
        return (value <= 9) ? "0" + value : String.valueOf(value);
    }

    protected void updateFields() {

        // milliseconds since the Unix epoch to Julian day number
        long timeToJulianDay = (long) Math.floor(getTimeInMillis() - (-210866803200000L)) / 86400000L;

        // For millis 0 the day count is 210866803200000 / 86400000 = 2440588. The floor acts on
        // the difference, and the long division truncates.
        long persianDate = JalaliConverter.packedDate(timeToJulianDay);

        // Packed layout: year in the bits above 16, month in bits 8 to 15, day in the low 8 bits.
        long year = persianDate >> 16;
        int month = (int) (persianDate & 0xff00L) >> 8;
        int day = (int) (persianDate & 0xff);

        // There is no year zero: a packed year 0 becomes -1, and -5 becomes -6.
        this.year = (int) (year > 0 ? year : (year - 1));
        this.month = month;
        this.day = day;
    }

    /**
     * The month is zero-based. getPersianDate adds 1, and getMonthName uses it as an index.
     */
    public int getMonth() {
        updateFields();
        return this.month;
    }

    public String getMonthName() {
        updateFields();
        return MonthNames.names[this.month];
    }

    public String getPersianDate() {
        updateFields();
        return padTwoDigits(this.year) + separator
                + padTwoDigits(getMonth() + 1) + separator
                + padTwoDigits(this.day);
    }

    public int getYear() {
        updateFields();
        return this.year;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        String s = super.toString();
        // remove "]" char of super.toString() to add Persian date part in `toString`
        return s.substring(0, s.length() - 1)
                + ",PersianDate=" + getPersianDate() + "]";
    }
}
