package agi.foundation.time;

import javax.annotation.Nonnull;

/**
 * An instant as a Julian day number plus seconds into that day (one time standard throughout).
 * A day starts at noon: day 2451545 with 0 seconds is 2000-01-01 12:00.
 */
public final class JulianDate implements Comparable<JulianDate> {
    /**
     * Initializes a date, normalized so that the seconds of day lie in [0, 86400).
     * @param day The Julian day number.
     * @param secondsOfDay The seconds elapsed since the start (noon) of {@code day}.
     */
    public JulianDate(int day, double secondsOfDay) {
        double days = Math.floor(secondsOfDay / SecondsPerDay);
        secondsOfDay -= days * SecondsPerDay;
        if (secondsOfDay < 0.0) {
            secondsOfDay += SecondsPerDay;
            --days;
        }
        if (secondsOfDay >= SecondsPerDay) {
            secondsOfDay -= SecondsPerDay;
            ++days;
        }
        m_day = day + (int) days;
        // Adding 0.0 turns -0.0 into 0.0, so equal instants compare and hash alike.
        m_secondsOfDay = secondsOfDay + 0.0;
    }

    /** Gets the Julian day number. */
    public int getDay() {
        return m_day;
    }

    /** Gets the seconds elapsed since the start (noon) of the day, in [0, 86400). */
    public double getSecondsOfDay() {
        return m_secondsOfDay;
    }

    /** Returns this date shifted by {@code duration}. */
    @Nonnull
    public JulianDate add(@Nonnull Duration duration) {
        return addSeconds(duration.getTotalSeconds());
    }

    /** Returns this date shifted by {@code seconds}. */
    @Nonnull
    public JulianDate addSeconds(double seconds) {
        return new JulianDate(m_day, m_secondsOfDay + seconds);
    }

    /** Returns the time elapsed from {@code other} to this date (this - other). */
    @Nonnull
    public Duration subtract(@Nonnull JulianDate other) {
        return Duration.fromSeconds(((double) m_day - other.m_day) * SecondsPerDay + (m_secondsOfDay - other.m_secondsOfDay));
    }

    @Override
    public int compareTo(@Nonnull JulianDate other) {
        int result = Integer.compare(m_day, other.m_day);
        return result != 0 ? result : Double.compare(m_secondsOfDay, other.m_secondsOfDay);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof JulianDate))
            return false;
        JulianDate other = (JulianDate) obj;
        return m_day == other.m_day && Double.compare(m_secondsOfDay, other.m_secondsOfDay) == 0;
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = hash * 31 + Integer.hashCode(m_day);
        hash = hash * 31 + Double.hashCode(m_secondsOfDay);
        return hash;
    }

    @Override
    public String toString() {
        return "JD " + m_day + " + " + m_secondsOfDay + " s";
    }

    static final double SecondsPerDay = 86400.0;

    private final int m_day;
    private final double m_secondsOfDay;
}
