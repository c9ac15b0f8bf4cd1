package agi.foundation.time;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import javax.annotation.Nonnull;

/** A sorted list of disjoint closed time intervals. */
public class TimeIntervalCollection implements Iterable<TimeInterval> {
    /** Initializes an empty collection. */
    public TimeIntervalCollection() {
        m_intervals = new ArrayList<TimeInterval>();
    }

    /** Gets a new collection holding one interval that covers all time. */
    @Nonnull
    public static TimeIntervalCollection getInfinite() {
        TimeIntervalCollection result = new TimeIntervalCollection();
        result.m_intervals.add(new TimeInterval(new JulianDate(-s_infiniteDays, 0.0), new JulianDate(s_infiniteDays, 0.0)));
        return result;
    }

    /**
     * Adds an interval, keeping the list sorted and merging it with the intervals it overlaps or touches.
     * An interval whose stop is before its start is empty and adds nothing.
     */
    public void add(@Nonnull TimeInterval interval) {
        JulianDate start = interval.getStart();
        JulianDate stop = interval.getStop();
        if (start.compareTo(stop) > 0)
            return;

        int index = 0;
        while (index < m_intervals.size() && m_intervals.get(index).getStop().compareTo(start) < 0) {
            ++index;
        }
        boolean merged = false;
        while (index < m_intervals.size() && m_intervals.get(index).getStart().compareTo(stop) <= 0) {
            TimeInterval existing = m_intervals.remove(index);
            if (existing.getStart().compareTo(start) < 0)
                start = existing.getStart();
            if (existing.getStop().compareTo(stop) > 0)
                stop = existing.getStop();
            merged = true;
        }
        m_intervals.add(index, merged ? new TimeInterval(start, stop) : interval);
    }

    /** Returns the parts of time common to this collection and {@code other}. */
    @Nonnull
    public TimeIntervalCollection intersect(@Nonnull TimeIntervalCollection other) {
        TimeIntervalCollection result = new TimeIntervalCollection();
        int i = 0;
        int j = 0;
        while (i < m_intervals.size() && j < other.m_intervals.size()) {
            TimeInterval first = m_intervals.get(i);
            TimeInterval second = other.m_intervals.get(j);
            JulianDate start = first.getStart().compareTo(second.getStart()) >= 0 ? first.getStart() : second.getStart();
            JulianDate stop = first.getStop().compareTo(second.getStop()) <= 0 ? first.getStop() : second.getStop();
            if (start.compareTo(stop) <= 0)
                result.m_intervals.add(new TimeInterval(start, stop));
            if (first.getStop().compareTo(second.getStop()) < 0)
                ++i;
            else
                ++j;
        }
        return result;
    }

    /** Whether any interval of the collection contains {@code date}. */
    public boolean contains(@Nonnull JulianDate date) {
        for (TimeInterval interval : m_intervals) {
            if (interval.contains(date))
                return true;
        }
        return false;
    }

    /** Whether the collection holds no interval. */
    public boolean isEmpty() {
        return m_intervals.isEmpty();
    }

    /** Gets the number of intervals. */
    public int size() {
        return m_intervals.size();
    }

    /** Gets the interval at {@code index} (sorted by time). */
    @Nonnull
    public TimeInterval get(int index) {
        return m_intervals.get(index);
    }

    @Override
    public Iterator<TimeInterval> iterator() {
        return Collections.unmodifiableList(m_intervals).iterator();
    }

    // About 270,000 years either side of the epoch; small enough that day differences fit in an int.
    private static final int s_infiniteDays = 100000000;

    @Nonnull
    private final ArrayList<TimeInterval> m_intervals;
}
