/*
 * Checks the caching wrappers returned by getCachingWrapper() for beamformer weights and
 * directions. Each wrapped evaluator counts its own evaluate calls in a shared Counter. The helper
 * then shows that the wrapper evaluates once per date, again for a new date, and again for the
 * same date after clearCache().
 */
package agi.foundation.communications.antennas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.TestScenario;
import agi.foundation.coordinates.ComplexMatrix;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The caching wrappers that getCachingWrapper() gives for beamformer weights and directions. */
public class CachingAntennaEvaluatorsTest {
    /** Counts the evaluations of the wrapped evaluator. */
    private static final class Counter {
        /**
         * Incremented by each real evaluation of the wrapped evaluator and read by the test
         * through m_counter.
         */
        int count;
    }

    /**
     * Its evaluate only counts calls and returns null, so the counts carry the check for weights.
     */
    private static final class CountingWeights extends BeamformerWeightsEvaluator {
        final Counter m_counter = new Counter();

        CountingWeights() {
            super(new EvaluatorGroup());
        }

        @Override
        public ComplexMatrix evaluate(JulianDate date) {
            m_counter.count++;
            return null;
        }

        /**
         * Available at every date, time-varying and thread-safe; clone returns this same instance.
         */
        @Override public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection c) { return c; }
        @Override public boolean isAvailable(JulianDate date) { return true; }
        @Override public boolean getIsTimeVarying() { return true; }
        @Override public boolean getIsThreadSafe() { return true; }
        @Override public void updateEvaluatorReferences(CopyContext context) { }
        @Override public Object clone(CopyContext context) { return this; }
    }

    private static final class CountingDirections extends DirectionsEvaluator {
        final Counter m_counter = new Counter();

        CountingDirections() {
            super(new EvaluatorGroup());
        }

        @Override
        public List<WeightedDirection> evaluate(JulianDate date) {
            m_counter.count++;
            // A new empty list on each call, so the assertSame in the helper proves that the
            // second result is the cached object.
            return new ArrayList<>();
        }

        @Override public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection c) { return c; }
        @Override public boolean isAvailable(JulianDate date) { return true; }
        @Override public boolean getIsTimeVarying() { return true; }
        @Override public boolean getIsThreadSafe() { return true; }
        @Override public void updateEvaluatorReferences(CopyContext context) { }
        @Override public Object clone(CopyContext context) { return this; }
    }

    /** Once per date, again for a new date, and again for the same date after clearCache(). */
    private static <T> void assertCachesPerDate(Evaluator<T> caching, Runnable clearCache, Counter counter) {
        // A second date, 60 s after the epoch.
        JulianDate later = TestScenario.EPOCH.addSeconds(60.0);
        T first = caching.evaluate(TestScenario.EPOCH);
        // A separate JulianDate with the same day and seconds still hits the cache, so dates are
        // matched by value rather than by reference.
        assertSame(first, caching.evaluate(new JulianDate(TestScenario.EPOCH.getDay(), TestScenario.EPOCH.getSecondsOfDay())));
        assertEquals(1, counter.count);
        caching.evaluate(later);
        caching.evaluate(later);
        // The new date costs one evaluation, and repeating it costs none.
        assertEquals(2, counter.count);
        clearCache.run();
        caching.evaluate(later);
        // After clearCache() the same date is evaluated again.
        assertEquals(3, counter.count);
    }

    @Test
    public void beamformerWeightsWrapperEvaluatesOncePerDateUntilCleared() {
        CountingWeights weights = new CountingWeights();
        // The cast reaches clearCache(), which the helper calls through a Runnable.
        final CachingBeamformerWeightsEvaluator caching = (CachingBeamformerWeightsEvaluator) weights.getCachingWrapper();
        assertCachesPerDate(caching, caching::clearCache, weights.m_counter);
    }

    @Test
    public void directionsWrapperEvaluatesOncePerDateUntilCleared() {
        CountingDirections directions = new CountingDirections();
        final CachingDirectionsEvaluator caching = (CachingDirectionsEvaluator) directions.getCachingWrapper();
        assertCachesPerDate(caching, caching::clearCache, directions.m_counter);
    }
}
