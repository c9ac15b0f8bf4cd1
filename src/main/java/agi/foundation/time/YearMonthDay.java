package agi.foundation.time;

import javax.annotation.Nonnull;

/** A date of the Gregorian calendar. */
public final class YearMonthDay {
    /**
     * Initializes the calendar date on which {@code date} falls (days start at midnight).
     * @param date The instant.
     */
    public YearMonthDay(@Nonnull JulianDate date) {
        // Julian day number of the civil day (JD + 0.5, floored), then Fliegel and Van Flandern (1968).
        long l = date.getDay() + (date.getSecondsOfDay() >= JulianDate.SecondsPerDay / 2.0 ? 1 : 0) + 68569L;
        long n = Math.floorDiv(4 * l, 146097L);
        l -= Math.floorDiv(146097L * n + 3, 4L);
        long i = Math.floorDiv(4000 * (l + 1), 1461001L);
        l += 31 - Math.floorDiv(1461 * i, 4L);
        long j = Math.floorDiv(80 * l, 2447L);
        m_day = (int) (l - Math.floorDiv(2447 * j, 80L));
        l = Math.floorDiv(j, 11L);
        m_month = (int) (j + 2 - 12 * l);
        m_year = (int) (100 * (n - 49) + i + l);
    }

    /** Gets the day of the year, from 1 (1 January) to 366. */
    public int getDayOfYear() {
        boolean leap = (m_year % 4 == 0 && m_year % 100 != 0) || m_year % 400 == 0;
        return s_daysBeforeMonth[m_month - 1] + (leap && m_month > 2 ? 1 : 0) + m_day;
    }

    private static final int[] s_daysBeforeMonth = { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };

    private final int m_year;
    private final int m_month;
    private final int m_day;
}
