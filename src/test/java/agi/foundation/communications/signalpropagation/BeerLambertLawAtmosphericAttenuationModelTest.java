/*
 * Checks that the Beer-Lambert model scales each signal's power by exp(-k L), where L is the
 * length of the link lying below the maximum altitude H and k is evaluated for each signal. Each
 * test places its points in the equatorial plane, computes L by plane geometry, and compares the
 * result with the power that propagate returns. propagate wraps both points in a test link and
 * runs the model's propagator at the scenario epoch. Every input signal carries 1 W, so the
 * returned power is the gain itself.
 */
package agi.foundation.communications.signalpropagation;

import static org.junit.Assert.*;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.TestScenario;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalComputation;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/**
 * All points lie in the equatorial plane, where the Earth and the atmosphere shell (the Earth's semiaxes + H) are
 * circles of radii A and A + H, so the path length below H follows from plane geometry.
 */
public class BeerLambertLawAtmosphericAttenuationModelTest {
    private static final double A = 6378137.0; // WGS 84 equatorial radius
    private static final double H = 22860.0;   // maximum altitude
    private static final double K = 1e-5;      // extinction coefficient, 1/m

    /**
     * Gain for one 1 W signal at 10 GHz with the constant coefficient K. Because the input power
     * is 1, the returned power is the fraction of power that survives.
     */
    private static double gain(Cartesian transmitter, Cartesian receiver) {
        return propagate(SignalComputation.toSignalComputation(K), transmitter, receiver, 1e10).get(0).getPower();
    }

    /**
     * Builds one 1 W signal per requested frequency, each with a 2 MHz band centred on it. It runs
     * them through a model with coefficient k and ceiling H above the context's Earth. The tests
     * read the results by index, in the order the frequencies were given.
     */
    private static List<Signal> propagate(SignalComputation k, Cartesian transmitter, Cartesian receiver, double... frequencies) {
        BeerLambertLawAtmosphericAttenuationModel model =
                new BeerLambertLawAtmosphericAttenuationModel(k, H, CentralBodiesFacet.getFromContext().getEarth());
        TestScenario.Link link = new TestScenario.Link(new TestScenario.Platform(transmitter), new TestScenario.Platform(receiver));
        List<Signal> signals = new ArrayList<>();
        for (double f : frequencies) {
            signals.add(new Signal(f, 1.0, f - 1e6, f + 1e6));
        }
        // The propagated collection is copied into a list so that callers can index it.
        return new ArrayList<>(model.getSignalPropagator(new EvaluatorGroup(), link)
                                    .propagate(TestScenario.EPOCH, new SignalCollection(signals)));
    }

    @Test
    public void groundLinkLosesExpOfMinusKTimesThePathBelowTheMaximumAltitude() {
        double e = Math.toRadians(30.0);
        Cartesian ground = new Cartesian(A, 0, 0);
        // The satellite is 3000 km from the ground point along a 30 degree elevation direction,
        // well above H.
        Cartesian satellite = new Cartesian(A + 3e6 * Math.sin(e), 3e6 * Math.cos(e), 0);
        // |ground + L u| = A + H with u = (sin e, cos e, 0): L^2 + 2 A L sin e + A^2 - (A + H)^2 = 0.
        double s = A * Math.sin(e);
        // Worked example: s is about 3189069 m, and the root of s^2 + H (2A + H) is about 3234546
        // m, so the path is about 45.48 km. That is a little under H / sin 30 deg = 45.72 km,
        // because the shell curves away. The gain is then about exp(-0.455), or 0.634.
        double pathLength = -s + Math.sqrt(s * s + (A + H) * (A + H) - A * A);
        assertEquals(Math.exp(-K * pathLength), gain(satellite, ground), 1e-9);
        // Swapping transmitter and receiver must give the same loss, since only the geometry of
        // the line matters.
        assertEquals(Math.exp(-K * pathLength), gain(ground, satellite), 1e-9);
    }

    @Test
    public void linkBetweenSatellitesGrazingTheAtmosphereLosesOverTheChord() {
        double g = 10e3; // the line between the satellites passes 10 km above the ground at (A + g, 0, 0)
        // The line y-axis chord at distance A + g from the centre has half-length sqrt((A+H)^2 -
        // (A+g)^2). Here that is sqrt(12860 * 12789134), about 405.5 km, so the chord is about 811
        // km. Both endpoints, 2000 km along the line, lie far outside the shell.
        double chord = 2 * Math.sqrt((A + H) * (A + H) - (A + g) * (A + g));
        assertEquals(Math.exp(-K * chord), gain(new Cartesian(A + g, -2e6, 0), new Cartesian(A + g, 2e6, 0)), 1e-9);
    }

    @Test
    public void theCoefficientIsEvaluatedForEachSignal() {
        Cartesian low = new Cartesian(A, 0, 0);
        Cartesian high = new Cartesian(A + 1e6, 0, 0); // straight up: the path below H is H long
        // With factor 1e-15, a 10 GHz signal gets k = 1e-5 per metre and a 20 GHz signal gets k =
        // 2e-5. A coefficient evaluated once for all signals would fail the second assertion.
        List<Signal> result = propagate(new PerHertz(1e-15), low, high, 1e10, 2e10);
        assertEquals(Math.exp(-1e-5 * H), result.get(0).getPower(), 1e-9);
        assertEquals(Math.exp(-2e-5 * H), result.get(1).getPower(), 1e-9);
    }

    @Test
    public void linkEntirelyAboveTheMaximumAltitudeIsUnchanged() {
        // The line's lowest point is 1 km above H, so no part of it is inside the shell. The zero
        // tolerance demands no loss at all.
        double g = H + 1e3;
        assertEquals(1.0, gain(new Cartesian(A + g, -2e6, 0), new Cartesian(A + g, 2e6, 0)), 0.0);
    }

    /** A caller's extinction coefficient proportional to the signal's frequency. */
    private static final class PerHertz extends SignalComputation {
        private final double m_factor;

        PerHertz(double factor) {
            m_factor = factor;
        }

        @Override
        public Object clone(CopyContext context) {
            // Returns itself: the only state is the final factor, so a shared instance still has
            // the same definition.
            return this;
        }

        @Override
        protected boolean checkForSameDefinition(DefinitionalObject other) {
            // Identity comparison, so two instances with equal factors count as different
            // definitions.
            return other == this;
        }

        @Override
        public Evaluator<Double> getEvaluator(EvaluatorGroup group) {
            return new Evaluator<Double>(group) {
                @Override
                public Double evaluate(JulianDate date) {
                    // The coefficient is read from the frequency of the signal given as this
                    // evaluator's parameter. The test therefore relies on the model setting that
                    // parameter for each signal before evaluating.
                    return m_factor * getParameter().getValue().getFrequency();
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
                public boolean getIsTimeVarying() {
                    // The value depends on the signal, not on the date.
                    return false;
                }

                @Override
                public boolean getIsThreadSafe() {
                    return false;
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
}
