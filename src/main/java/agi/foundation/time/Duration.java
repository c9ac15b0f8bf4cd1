package agi.foundation.time;

import javax.annotation.Nonnull;

/** A span of time in seconds; may be negative. */
public final class Duration implements Comparable<Duration> {
    private Duration(double seconds) {
        // Adding 0.0 turns -0.0 into 0.0, so equal durations compare and hash alike.
        m_seconds = seconds + 0.0;
    }

    /** Creates a duration of {@code seconds}. */
    @Nonnull
    public static Duration fromSeconds(double seconds) {
        return new Duration(seconds);
    }

    /** Gets the length of this duration in seconds. */
    public double getTotalSeconds() {
        return m_seconds;
    }

    /** Returns {@code duration} scaled by {@code factor}. */
    @Nonnull
    public static Duration multiply(@Nonnull Duration duration, double factor) {
        return new Duration(duration.m_seconds * factor);
    }

    @Override
    public int compareTo(@Nonnull Duration other) {
        return Double.compare(m_seconds, other.m_seconds);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof Duration))
            return false;
        return Double.compare(m_seconds, ((Duration) obj).m_seconds) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(m_seconds);
    }

    private final double m_seconds;
}
