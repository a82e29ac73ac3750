/*
 * Tests DateGroup's labels and its same-day, same-month and within-days checks. Times are built
 * from local calendar fields under a fixed US locale and a zone with daylight saving.
 */
package com.syneno.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateGroupTest {
    /**
     * A fixed 24-hour span, used only for times counted back from now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void setUp() {
        // Fixes the label language and a zone with a clock change, whatever machine runs the test.
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    }

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear zeroes the seconds and milliseconds that getInstance would carry over from the
        // current time.
        c.clear();
        c.set(year, month, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void labelsRelativeToNow() {
        long now = System.currentTimeMillis();
        assertEquals("Today", new DateGroup(now).getDayLabel());
        assertEquals("Yesterday", new DateGroup(now - DAY).getDayLabel());
        long threeDaysAgo = now - 3 * DAY;
        assertEquals(new SimpleDateFormat("EEEE", Locale.US).format(threeDaysAgo),
                new DateGroup(threeDaysAgo).getDayLabel());
        // Older than a week: This month while still in the current month, else the month label.
        DateGroup older = new DateGroup(now - 10 * DAY);
        // The expectation depends on when the test runs. On the 25th, ten days back is the 15th of
        // this month and gives This month. On the 5th, ten days back falls in the previous month
        // and gives that month's label.
        String expected = older.isSameMonth(new DateGroup(now)) ? "This month" : older.getMonthLabel();
        assertEquals(expected, older.getDayLabel());
    }

    @Test
    public void monthLabel() {
        assertEquals("March 2026", new DateGroup(at(2026, Calendar.MARCH, 15, 12, 0)).getMonthLabel());
    }

    @Test
    public void dayTestsFollowTheLocalCalendarDay() {
        DateGroup lateEvening = new DateGroup(at(2026, Calendar.MARCH, 28, 23, 59));
        DateGroup sameMorning = new DateGroup(at(2026, Calendar.MARCH, 28, 0, 1));
        DateGroup nextMorning = new DateGroup(at(2026, Calendar.MARCH, 29, 0, 1)); // DST starts this night
        assertTrue(lateEvening.isSameDay(sameMorning));
        assertFalse(lateEvening.isSameDay(nextMorning));
        // Two minutes apart, yet a calendar day apart.
        assertTrue(nextMorning.isWithinDays(lateEvening, 2));
        assertFalse(nextMorning.isWithinDays(lateEvening, 1));
        DateGroup weekLater = new DateGroup(at(2026, Calendar.APRIL, 4, 0, 0));
        assertTrue(weekLater.isWithinDays(lateEvening, 8));
        assertFalse(weekLater.isWithinDays(lateEvening, 7));
    }

    @Test
    public void monthTestNeedsTheSameYear() {
        DateGroup jan = new DateGroup(at(2025, Calendar.JANUARY, 31, 23, 0));
        assertTrue(jan.isSameMonth(new DateGroup(at(2025, Calendar.JANUARY, 1, 0, 0))));
        assertFalse(jan.isSameMonth(new DateGroup(at(2026, Calendar.JANUARY, 31, 23, 0))));
        assertFalse(jan.isSameMonth(new DateGroup(at(2025, Calendar.FEBRUARY, 1, 0, 0))));
        // setTime moves the same object into February, so later checks use the new time.
        jan.setTime(at(2025, Calendar.FEBRUARY, 2, 0, 0));
        assertTrue(jan.isSameMonth(new DateGroup(at(2025, Calendar.FEBRUARY, 1, 0, 0))));
    }
}
