package agi.foundation.access;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.numericalmethods.JulianDateFunctionSampling;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Finds the times at which all threshold functions of an access constraint are satisfied (greater than zero).
 * Obtained from {@link AccessConstraint#getEvaluator}.
 */
public final class AccessEvaluator
{
    private static final double s_crossingTolerance = 1e-6;

    private final List<AccessConstraintEvaluator> m_functions;
    private final boolean m_useSuggestion;
    private final double m_maximumStep;

    AccessEvaluator(@Nonnull List<AccessConstraintEvaluator> functions, @Nonnull JulianDateFunctionSampling sampling)
    {
        m_functions = new ArrayList<AccessConstraintEvaluator>(functions);
        m_useSuggestion = sampling.getUseFunctionSamplingSuggestion();
        m_maximumStep = sampling.getMaximumStep().getTotalSeconds();
    }

    /**
     * Computes the intervals within {@code interval} at which every function of the constraint is greater than zero
     * (and available). Functions are sampled and each change of sign is refined by bisection to about 1e-6 s.
     *
     * @param interval The interval to search.
     * @return The satisfied intervals (the whole interval when the constraint has no functions).
     */
    @Nonnull
    public TimeIntervalCollection evaluate(@Nonnull TimeInterval interval)
    {
        if (interval == null)
        {
            throw new ArgumentNullException("interval");
        }
        TimeIntervalCollection result = new TimeIntervalCollection();
        result.add(interval);
        for (AccessConstraintEvaluator function : m_functions)
        {
            result = result.intersect(satisfiedIntervals(function, interval));
        }
        return result;
    }

    private TimeIntervalCollection satisfiedIntervals(AccessConstraintEvaluator function, TimeInterval interval)
    {
        TimeIntervalCollection satisfied = new TimeIntervalCollection();
        JulianDate stop = interval.getStop();
        JulianDate time = interval.getStart();
        boolean isSatisfied = isSatisfied(function, time);
        JulianDate satisfiedStart = isSatisfied ? time : null;
        while (time.compareTo(stop) < 0)
        {
            double step = m_maximumStep;
            if (m_useSuggestion && function.isAvailable(time))
            {
                double suggested = function.getNextSampleSuggestion(time).subtract(time).getTotalSeconds();
                if (suggested > 0)
                {
                    step = Math.min(step, suggested);
                }
            }
            JulianDate next = time.addSeconds(step);
            if (next.compareTo(stop) > 0)
            {
                next = stop;
            }
            boolean nextSatisfied = isSatisfied(function, next);
            if (nextSatisfied != isSatisfied)
            {
                // Bisect: low keeps the state at time, high the state at next.
                JulianDate low = time;
                JulianDate high = next;
                double width = high.subtract(low).getTotalSeconds();
                while (width > s_crossingTolerance)
                {
                    JulianDate middle = low.addSeconds(width / 2.0);
                    if (isSatisfied(function, middle) == isSatisfied)
                    {
                        low = middle;
                    }
                    else
                    {
                        high = middle;
                    }
                    width = high.subtract(low).getTotalSeconds();
                }
                if (isSatisfied)
                {
                    satisfied.add(new TimeInterval(satisfiedStart, low));
                    satisfiedStart = null;
                }
                else
                {
                    satisfiedStart = high;
                }
            }
            time = next;
            isSatisfied = nextSatisfied;
        }
        if (satisfiedStart != null)
        {
            satisfied.add(new TimeInterval(satisfiedStart, stop));
        }
        return satisfied;
    }

    private static boolean isSatisfied(AccessConstraintEvaluator function, JulianDate date)
    {
        return function.isAvailable(date) && function.evaluate(date) > 0.0;
    }
}
