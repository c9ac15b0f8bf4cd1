package agi.foundation.infrastructure;

import agi.foundation.time.IAvailability;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

/**
 * Static helpers that combine the properties of several evaluators; null entries are skipped.
 */
public final class EvaluatorHelper {
    private EvaluatorHelper() {}

    /**
     * Gets the parts of the considered intervals where all the evaluators are available.
     *
     * @param consideredIntervals The intervals to consider.
     * @param evaluators The evaluators.
     * @return The intersection of the evaluators' availability within {@code consideredIntervals}.
     */
    public static TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals, IAvailability... evaluators) {
        TimeIntervalCollection result = consideredIntervals;
        if (evaluators != null) {
            for (IAvailability evaluator : evaluators) {
                if (evaluator != null) {
                    result = result.intersect(evaluator.getAvailabilityIntervals(result));
                }
            }
        }
        return result;
    }

    /**
     * Checks whether all the evaluators are available at a date.
     *
     * @param date The date.
     * @param evaluators The evaluators.
     * @return True when every evaluator is available at {@code date}.
     */
    public static boolean allEvaluatorsAreAvailable(JulianDate date, IAvailability... evaluators) {
        if (evaluators != null) {
            for (IAvailability evaluator : evaluators) {
                if (evaluator != null && !evaluator.isAvailable(date)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks whether any of the evaluators changes with time.
     *
     * @param evaluators The evaluators.
     * @return True when at least one evaluator is time-varying.
     */
    public static boolean anyEvaluatorIsTimeVarying(IIsTimeVarying... evaluators) {
        if (evaluators != null) {
            for (IIsTimeVarying evaluator : evaluators) {
                if (evaluator != null && evaluator.getIsTimeVarying()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks whether all the evaluators may be used on several threads at once.
     *
     * @param evaluators The evaluators.
     * @return True when every evaluator is thread-safe.
     */
    public static boolean allEvaluatorsAreThreadSafe(IThreadAware... evaluators) {
        if (evaluators != null) {
            for (IThreadAware evaluator : evaluators) {
                if (evaluator != null && !evaluator.getIsThreadSafe()) {
                    return false;
                }
            }
        }
        return true;
    }
}
