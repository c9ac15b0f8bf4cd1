package agi.foundation.communications.signalpropagation;

import static org.junit.Assert.*;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TestScenario;
import agi.foundation.communications.Signal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.ScalarDependentOnServiceProvider;
import org.junit.Before;
import org.junit.Test;

public class RainAttenuationModelItuRP838Version3Test {
    static final double A = 6378137.0;          // WGS 84 equatorial radius; all points lie in the equatorial plane
    /**
     * 1 mm/h is 1e-3 m over 3600 s, so 25 mm/h goes to the model as about 6.94e-6 m/s; RainRate
     * takes metres per second.
     */
    static final double MM_PER_HOUR = 1.0 / 3.6e6; // in m/s
    /**
     * The k and alpha coefficients in gamma are for this frequency only; changing F means changing
     * them too.
     */
    static final double F = 20e9;

    @Before
    public void setUp() {
        TestScenario.license();
    }

    static double gain(SignalPropagationModel model, Cartesian transmitter, Cartesian receiver) {
        TestScenario.Link link = new TestScenario.Link(new TestScenario.Platform(transmitter), new TestScenario.Platform(receiver));
        Signal signal = new Signal(F, 1.0, F - 1e6, F + 1e6);
        // The signal starts at 1 W, so the power that comes out of the model is its gain as a
        // plain ratio.
        return model.getSignalPropagator(new EvaluatorGroup(), link)
                    .propagate(TestScenario.EPOCH, TestScenario.signals(signal)).iterator().next().getPower();
    }

    /** A point 3000 km from the ground point (A, 0, 0) at elevation e. */
    static Cartesian satellite(double e) {
        return new Cartesian(A + 3e6 * Math.sin(e), 3e6 * Math.cos(e), 0);
    }

    /** Length from (A, 0, 0) along elevation e to the circle of radius A + h. */
    static double toAltitude(double e, double h) {
        double s = A * Math.sin(e);
        // Positive root of t^2 + 2 s t + A^2 - (A + h)^2 = 0 for the point at distance t from (A,
        // 0, 0). At e = 90 degrees, s = A and t = h.
        return -s + Math.sqrt(s * s + (A + h) * (A + h) - A * A);
    }

    /**
     * Specific attenuation k R^alpha, dB/km, at 20 GHz for a linear polarization tilted tau from the horizontal on a path
     * at elevation e (ITU-R P.838-3, eqs. 4-5), with kH, alphaH, kV, alphaV read from Table 5 of the recommendation.
     */
    static double gamma(double rainRateMmPerHour, double e, double tau) {
        double kH = 0.09164, aH = 1.0568, kV = 0.09611, aV = 0.9847;
        // At tau = 0 and e = 30 degrees, c = cos^2 e = 0.75.
        double c = Math.cos(e) * Math.cos(e) * Math.cos(2 * tau);
        double k = (kH + kV + (kH - kV) * c) / 2;
        double alpha = (kH * aH + kV * aV + (kH * aH - kV * aV) * c) / (2 * k);
        return k * Math.pow(rainRateMmPerHour, alpha);
    }

    static ScalarDependentOnServiceProvider constant(double value) {
        return ScalarDependentOnServiceProvider.toScalarDependentOnServiceProvider(value);
    }

    private static RainAttenuationModelItuRP838Version3 rain(double rateMmPerHour, double height) {
        RainAttenuationModelItuRP838Version3 model = new RainAttenuationModelItuRP838Version3();
        model.setRainRate(constant(rateMmPerHour * MM_PER_HOUR));
        model.setRainHeight(constant(height));
        return model;
    }

    @Test
    public void slantPathIsAttenuatedByKRToTheAlphaOverThePartBelowTheRainHeight() {
        RainAttenuationModelItuRP838Version3 model = rain(25.0, 3000.0);
        model.setDefaultTauAngle(0.0); // horizontal polarization for a signal that carries none
        double e = Math.toRadians(30.0);
        // The path length is in metres and gamma is in dB/km, hence the division by 1000.
        double expectedDb = gamma(25.0, e, 0.0) * toAltitude(e, 3000.0) / 1000.0;
        Cartesian ground = new Cartesian(A, 0, 0);
        // A relative tolerance of 0.1 %; gain below 1 gives negative dB, so the loss is compared
        // negated.
        assertEquals(-expectedDb, 10 * Math.log10(gain(model, satellite(e), ground)), 1e-3 * expectedDb);
        // Swapping the ends must give the same loss.
        assertEquals(-expectedDb, 10 * Math.log10(gain(model, ground, satellite(e))), 1e-3 * expectedDb);
    }

    @Test
    public void pathEntirelyAboveTheRainHeightIsUnchanged() {
        // Two aircraft 8 km up, 400 km apart: the line between them stays above 8 km.
        assertEquals(1.0, gain(rain(25.0, 3000.0), new Cartesian(A + 8e3, -2e5, 0), new Cartesian(A + 8e3, 2e5, 0)), 0.0);
    }

    @Test
    public void pathThroughTheEarthCarriesNoPower() {
        // The straight line between these points passes through the Earth's centre.
        assertEquals(0.0, gain(rain(25.0, 3000.0), new Cartesian(A + 5e5, 0, 0), new Cartesian(-A - 5e5, 0, 0)), 0.0);
    }

    @Test
    public void aMissingOrOutOfRangeRainRateIsRejected() {
        Cartesian ground = new Cartesian(A, 0, 0);
        Cartesian satellite = satellite(Math.toRadians(30.0));
        RainAttenuationModelItuRP838Version3 model = new RainAttenuationModelItuRP838Version3();
        model.setRainHeight(constant(3000.0));
        // With RainRate never set, the error is a plain IllegalStateException and not a
        // PropertyInvalidException.
        try {
            gain(model, satellite, ground); // neither RainRate nor CustomAtmosphericModel
            fail();
        } catch (IllegalStateException expected) {
            assertFalse(expected instanceof PropertyInvalidException);
        }
        // Setting it to null explicitly gives a different error: a PropertyInvalidException that
        // names RainRate.
        model.setRainRate(null);
        try {
            gain(model, satellite, ground);
            fail();
        } catch (PropertyInvalidException expected) {
            assertTrue(expected.getMessage().contains("RainRate"));
        }
        try {
            gain(rain(300.0, 3000.0), satellite, ground); // above the 250 mm/h the recommendation covers
            fail();
        } catch (PropertyInvalidException expected) {
            assertTrue(expected.getMessage().contains("RainRate"));
        }
    }
}
