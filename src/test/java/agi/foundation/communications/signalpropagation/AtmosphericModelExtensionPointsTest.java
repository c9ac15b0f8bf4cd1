/*
 * Plugs a caller's own rain, cloud and gaseous models into the three extension points and checks
 * their evaluators return the caller's values. The custom rain model is also fed to the P.838 rain
 * attenuation model, whose one-segment attenuation must match the rate at the path's mid-point.
 * Creating any of the three without a licence must throw IllegalStateException.
 */
package agi.foundation.communications.signalpropagation;

import static agi.foundation.communications.signalpropagation.RainAttenuationModelItuRP838Version3Test.*;
import static org.junit.Assert.*;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.TestScenario;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.IParameterizedEvaluator1;
import agi.foundation.infrastructure.ParameterizedEvaluator1;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import java.util.function.BiFunction;
import org.junit.Before;
import org.junit.Test;

/** A caller's own atmosphere, given as a function of date and position, plugged into the three extension points. */
public class AtmosphericModelExtensionPointsTest {
    /**
     * The height is 1500 m, as used in the gas and cloud checks.
     */
    private static final Cartographic PLACE = new Cartographic(0.3, -0.2, 1500.0);
    /**
     * The evaluators take this link as their service provider.
     */
    private static final TestScenario.Link LINK =
            new TestScenario.Link(new TestScenario.Platform(new Cartesian(A, 0, 0)), new TestScenario.Platform(new Cartesian(A + 1e6, 0, 0)));

    @Before
    public void setUp() {
        TestScenario.license();
    }

    /** Rain of 40 mm/h at the ground thinning linearly to none at 6 km, in m/s. */
    private static double rainRate(JulianDate date, Cartographic position) {
        // At 1500 m the rate is 40·(1 − 0.25) = 30 mm/h.
        return 40.0 * MM_PER_HOUR * Math.max(0.0, 1.0 - position.getHeight() / 6000.0);
    }

    @Test
    public void customRainModelIsReachedThroughItsEvaluatorAndUsedByTheRainModel() {
        RainModel custom = new RainModel();
        // The single-argument getEvaluator gives exactly the rainRate value.
        assertEquals(rainRate(TestScenario.EPOCH, PLACE), custom.getEvaluator(LINK).evaluate(TestScenario.EPOCH, PLACE), 0.0);

        RainAttenuationModelItuRP838Version3 model = new RainAttenuationModelItuRP838Version3();
        model.setCustomAtmosphericModel(custom);
        model.setRainHeight(constant(3000.0));
        // The single segment below the rain height is rated at its mid-point, whose height is exact in the equatorial plane.
        double e = Math.toRadians(30.0);
        double length = toAltitude(e, 3000.0);
        // The mid-point lies length/2 along the path at elevation e from the station at (A, 0, 0)
        // in the equatorial plane, so its height follows from the hypotenuse.
        double midHeight = Math.hypot(A + length / 2 * Math.sin(e), length / 2 * Math.cos(e)) - A;
        // Dividing by MM_PER_HOUR turns the rate back into mm/h.
        double rateMmPerHour = rainRate(null, new Cartographic(0, 0, midHeight)) / MM_PER_HOUR;
        double expectedDb = gamma(rateMmPerHour, e, Math.PI / 4) * length / 1000.0; // default tilt: 45 degrees
        // The gain in dB must be the negative of the expected attenuation, within 0.1 %.
        assertEquals(-expectedDb, 10 * Math.log10(gain(model, new Cartesian(A, 0, 0), satellite(e))), 1e-3 * expectedDb);
    }

    @Test
    public void customCloudModelIsReachedThroughItsEvaluator() {
        // At PLACE, 0.2 + (−0.2) gives 0 liquid water, and 250 + 1.5 gives 251.5 K.
        assertEquals(new ItuRP840AtmosphericValues(0.0, 251.5), new CloudModel().getEvaluator(LINK).evaluate(TestScenario.EPOCH, PLACE));
    }

    @Test
    public void customGaseousValuesEvaluatorGivesItsValues() {
        ItuRP676AtmosphericValues values = new GasEvaluator(new EvaluatorGroup()).evaluate(TestScenario.EPOCH, PLACE);
        // 101325·exp(−0.1875) ≈ 84001 Pa.
        assertEquals(101325.0 * Math.exp(-1500.0 / 8000.0), values.getPressure(), 1e-9);
    }

    @Test
    public void extensionPointsRequireTheLicence() {
        TestScenario.unlicense();
        try {
            // Construction alone must fail with a message containing "not licensed".
            for (Runnable create : new Runnable[] { RainModel::new, CloudModel::new, () -> new GasEvaluator(new EvaluatorGroup()) }) {
                try {
                    create.run();
                    fail();
                } catch (IllegalStateException expected) {
                    assertTrue(expected.getMessage().contains("not licensed"));
                }
            }
        } finally {
            // Restores the licence even when an assertion fails.
            TestScenario.license();
        }
    }

    /** A caller's rain model: {@link #rainRate} at every date and position. */
    private static final class RainModel extends ItuRP838AtmosphericModel {
        @Override
        protected boolean checkForSameDefinition(ItuRP838AtmosphericModel other) {
            // Equal only to the same instance, which clone returns.
            return other == this;
        }

        @Override
        public Object clone(CopyContext context) {
            return this;
        }

        @Override
        public IParameterizedEvaluator1<Cartographic, Double> getEvaluator(EvaluatorGroup group, IServiceProvider link) {
            // Every link gets an evaluator that calls rainRate.
            return new FunctionEvaluator<>(group, AtmosphericModelExtensionPointsTest::rainRate);
        }
    }

    /**
     * Adapts a date-and-position function to a parameterized evaluator that is always available
     * and thread-safe, and whose clone returns itself.
     */
    private static final class FunctionEvaluator<T> extends ParameterizedEvaluator1<Cartographic, T> {
        private final BiFunction<JulianDate, Cartographic, T> m_function;

        FunctionEvaluator(EvaluatorGroup group, BiFunction<JulianDate, Cartographic, T> function) {
            super(group);
            m_function = function;
        }

        @Override
        public T evaluate(JulianDate date, Cartographic position) {
            return m_function.apply(date, position);
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals) {
            return consideredIntervals;
        }

        @Override
        public boolean isAvailable(JulianDate date) {
            return true;
        }

        @Override
        public boolean getIsThreadSafe() {
            return true;
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context) {
        }

        @Override
        public Object clone(CopyContext context) {
            return this;
        }
    }

    /** A caller's cloud model: liquid water 0.2 g/m^3 + latitude (rad), 250 K + height (km). */
    private static final class CloudModel extends ItuRP840AtmosphericModel {
        @Override
        protected boolean checkForSameDefinition(ItuRP840AtmosphericModel other) {
            return other == this;
        }

        @Override
        public Object clone(CopyContext context) {
            return this;
        }

        @Override
        public IParameterizedEvaluator1<Cartographic, ItuRP840AtmosphericValues> getEvaluator(EvaluatorGroup group, IServiceProvider link) {
            return new ItuRP840AtmosphericValuesEvaluator(group) {
                @Override
                public ItuRP840AtmosphericValues evaluate(JulianDate date, Cartographic position) {
                    // Latitude in radians is added to 0.2, and height in km to 250 K.
                    return new ItuRP840AtmosphericValues(0.2 + position.getLatitude(), 250.0 + position.getHeight() / 1000.0);
                }

                @Override
                public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals) {
                    return consideredIntervals;
                }

                @Override
                public boolean isAvailable(JulianDate date) {
                    return true;
                }

                @Override
                public boolean getIsThreadSafe() {
                    return true;
                }

                @Override
                public void updateEvaluatorReferences(CopyContext context) {
                }

                @Override
                public Object clone(CopyContext context) {
                    return this;
                }
            };
        }
    }

    /** A caller's gaseous atmosphere: an exponential pressure profile with an 8 km scale height. */
    private static final class GasEvaluator extends ItuRP676AtmosphericValuesEvaluator {
        GasEvaluator(EvaluatorGroup group) {
            super(group);
        }

        @Override
        public ItuRP676AtmosphericValues evaluate(JulianDate date, Cartographic position) {
            // Pressure falls by a factor of e every 8000 m of height; the other two arguments are
            // fixed at 1000.0 and 288.15.
            return new ItuRP676AtmosphericValues(101325.0 * Math.exp(-position.getHeight() / 8000.0), 1000.0, 288.15);
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals) {
            return consideredIntervals;
        }

        @Override
        public boolean isAvailable(JulianDate date) {
            return true;
        }

        @Override
        public boolean getIsThreadSafe() {
            return true;
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context) {
        }

        @Override
        public Object clone(CopyContext context) {
            return this;
        }
    }
}
