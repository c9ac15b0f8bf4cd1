package agi.foundation.time;

import javax.annotation.Nonnull;

/** A closed interval of time, from a start date to a stop date, both included. */
public final class TimeInterval {
    /**
     * Initializes the interval.
     * @param start The first date of the interval.
     * @param stop The last date of the interval.
     */
    public TimeInterval(@Nonnull JulianDate start, @Nonnull JulianDate stop) {
        m_start = start;
        m_stop = stop;
    }

    /** Gets the first date of the interval. */
    @Nonnull
    public JulianDate getStart() {
        return m_start;
    }

    /** Gets the last date of the interval. */
    @Nonnull
    public JulianDate getStop() {
        return m_stop;
    }

    /** Whether {@code date} lies within the interval, end dates included. */
    public boolean contains(@Nonnull JulianDate date) {
        return m_start.compareTo(date) <= 0 && date.compareTo(m_stop) <= 0;
    }

    @Nonnull
    private final JulianDate m_start;
    @Nonnull
    private final JulianDate m_stop;
}
