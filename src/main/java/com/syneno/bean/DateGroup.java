/*
 * Wraps a Calendar in the device's default time zone and compares instants by local day number:
 * days since the epoch after adding the zone and daylight offsets. getDayLabel picks a section
 * title from how many days the time lies before now.
 */
package com.syneno.bean;

import com.android.absbase.AppContext;
import com.syneno.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A point in time compared by local calendar day and month, with the labels of the album grid's
 * date sections.
 */
public class DateGroup {
    /**
     * dayNumber adds the offsets first, so this fixed length still splits days at local midnight.
     */
    public static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final Calendar calendar = Calendar.getInstance();

    public DateGroup(long millis) {
        calendar.setTimeInMillis(millis);
    }

    public void setTime(long millis) {
        calendar.setTimeInMillis(millis);
    }

    public long getTime() {
        return calendar.getTimeInMillis();
    }

    public boolean isSameDay(DateGroup other) {
        return dayNumber() == other.dayNumber();
    }

    /** True when the two lie fewer than days calendar days apart (0 = the same day). */
    public boolean isWithinDays(DateGroup other, int days) {
        // Day numbers 100 and 106 differ by 6, so with days 7 this is true; 100 and 107 give
        // false. Order does not matter.
        return Math.abs(dayNumber() - other.dayNumber()) < days;
    }

    public boolean isSameMonth(DateGroup other) {
        return calendar.get(Calendar.YEAR) == other.calendar.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == other.calendar.get(Calendar.MONTH);
    }

    /**
     * Relative to now: Today, Yesterday, the weekday within the last 7 days, This month, else the
     * month label.
     */
    public String getDayLabel() {
        DateGroup now = new DateGroup(System.currentTimeMillis());
        // Negative when the time lies in the future.
        long daysAgo = now.dayNumber() - dayNumber();
        if (daysAgo == 0) {
            return AppContext.getContext().getString(R.string.today);
        } else if (daysAgo == 1) {
            return AppContext.getContext().getString(R.string.yesterday);
        } else if (isWithinDays(now, 7)) {
            return new SimpleDateFormat("EEEE", Locale.getDefault()).format(calendar.getTime());
        } else if (isSameMonth(now)) {
            return AppContext.getContext().getString(R.string.this_month);
        }
        return getMonthLabel();
    }

    /** For example "March 2026". */
    public String getMonthLabel() {
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    // Days since the epoch in local time.
    private long dayNumber() {
        long offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        // floorDiv rounds down for times before the epoch: 1 ms before it gives day -1, not 0.
        return Math.floorDiv(calendar.getTimeInMillis() + offset, DAY_MILLIS);
    }
}
