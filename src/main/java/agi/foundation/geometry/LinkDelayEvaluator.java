package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Evaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Evaluates the offset from a time at one end of a link to the corresponding time at the other end.
 */
public abstract class LinkDelayEvaluator extends Evaluator<Duration> {
    /**
     * Initializes a new instance.
     * @param group The group that owns this evaluator.
     */
    protected LinkDelayEvaluator(EvaluatorGroup group) {
        super(group);
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The instance to copy.
     * @param context The context of the copy.
     */
    protected LinkDelayEvaluator(@Nonnull LinkDelayEvaluator existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
    }

    /**
     * Gets the time at the other end of the link: {@code date} plus the evaluated offset.
     * @param date The time at the input end of the link.
     * @param remember A caching hint; ignored here.
     * @return The time at the other end of the link.
     */
    public JulianDate adjustDate(@Nonnull JulianDate date, boolean remember) {
        return date.add(evaluate(date));
    }

    /**
     * Gets the part of {@code consideredIntervals} (times at the input end) whose adjusted times lie in
     * {@code finalPointAvailability}; always a subset of {@code consideredIntervals}.
     * @param consideredIntervals The intervals of input-end times to consider.
     * @param finalPointAvailability The intervals over which the other end is available.
     * @return The input-end times for which both ends are available.
     */
    public abstract TimeIntervalCollection getAvailability(TimeIntervalCollection consideredIntervals, TimeIntervalCollection finalPointAvailability);
}
