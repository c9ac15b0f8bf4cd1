package agi.foundation.time;

import javax.annotation.Nonnull;

/** Something that is available (can be evaluated) only at certain times. */
public interface IAvailability {
    /** Whether the object is available at {@code date}. */
    boolean isAvailable(@Nonnull JulianDate date);

    /** The parts of {@code consideredIntervals} during which the object is available. */
    @Nonnull
    TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals);
}
