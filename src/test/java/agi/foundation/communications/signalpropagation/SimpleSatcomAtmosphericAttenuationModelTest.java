package agi.foundation.communications.signalpropagation;

import static org.junit.Assert.*;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TestScenario;
import agi.foundation.communications.Signal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.ScalarDependentOnServiceProvider;
import org.junit.Test;

public class SimpleSatcomAtmosphericAttenuationModelTest {
    private static final double A = 6378137.0; // WGS 84 equatorial radius

    /** A satellite 3000 km away at the given elevation above a ground station at (A, 0, 0), in the equatorial plane. */
    private static double propagate(SimpleSatcomAtmosphericAttenuationModel model, double elevationDegrees, double frequency) {
        double e = Math.toRadians(elevationDegrees);
        TestScenario.Platform ground = new TestScenario.Platform(new Cartesian(A, 0, 0));
        // The satellite is 3000 km from the ground station, at elevation e in the equatorial
        // plane.
        TestScenario.Platform satellite = new TestScenario.Platform(new Cartesian(A + 3e6 * Math.sin(e), 3e6 * Math.cos(e), 0));
        Signal signal = new Signal(frequency, 1.0, frequency - 1e6, frequency + 1e6);
        return model.getSignalPropagator(new EvaluatorGroup(), new TestScenario.Link(satellite, ground))
                    .propagate(TestScenario.EPOCH, TestScenario.signals(signal)).iterator().next().getPower();
    }

    /** Ippolito's (1986) slant-path gaseous absorption, dB: 2 Ao / (sqrt(sin^2 E + 2 h / re) + sin E), h = Ao / Ad, re = 8500 km. */
    private static double expectedLossDb(double[] coefficients, double rho, double celsius, double elevationDegrees) {
        double ad = coefficients[0] + coefficients[1] * rho - coefficients[2] * celsius;
        double ao = coefficients[3] + coefficients[4] * rho - coefficients[5] * celsius;
        double s = Math.sin(Math.toRadians(elevationDegrees));
        // At 4 GHz with rho 7.5 and 20 degrees C: ad = 0.0073775, ao = 0.03825, h is about 5.185,
        // and the loss is 2 * 0.03825 / 1.00122, about 0.0764 dB.
        return 2 * ao / (Math.sqrt(s * s + 2 * (ao / ad) / 8500.0) + s);
    }

    /** The GACoeff columns a, b, c, alpha, beta, zeta (Ippolito Tables 3-1/3-2) at 4 GHz, a table node. */
    private static final double[] AT_4_GHZ = { 0.00802, 0.000141, 0.0000850, 0.0397, 0.000276, 0.000176 };

    /** The same at 10 GHz: log-log interpolation between the 6 and 12 GHz rows, y6 * (10/6)^(log(y12/y6)/log 2). */
    private static double[] at10GHz() {
        double[] y6 = { 0.00824, 0.000300, 0.0000895, 0.0404, 0.000651, 0.000196 };
        double[] y12 = { 0.00898, 0.00137, 0.000108, 0.0436, 0.00318, 0.000315 };
        double[] result = new double[6];
        for (int i = 0; i < 6; i++) {
            // In log-log form the exponent is log(y12 / y6) / log(12 / 6), which is where log 2
            // comes from.
            result[i] = y6[i] * Math.pow(10.0 / 6.0, Math.log(y12[i] / y6[i]) / Math.log(2.0));
        }
        return result;
    }

    @Test
    public void groundStationToSatelliteAtThirtyDegreesLosesTheGaseousAbsorption() {
        SimpleSatcomAtmosphericAttenuationModel model = new SimpleSatcomAtmosphericAttenuationModel();
        // Defaults: 7.5 g/m^3 of water vapour, 293.15 K (20 degrees C) at the surface.
        double loss4 = 1.0 / propagate(model, 30.0, 4e9);
        double loss10 = 1.0 / propagate(model, 30.0, 10e9);
        // Absorption must rise from 4 to 10 GHz.
        assertTrue(loss4 > 1.0 && loss10 > loss4);
        // A 1e-9 dB tolerance means the table values and the interpolation must match the model's
        // own exactly.
        assertEquals(expectedLossDb(AT_4_GHZ, 7.5, 20.0, 30.0), 10 * Math.log10(loss4), 1e-9);
        assertEquals(expectedLossDb(at10GHz(), 7.5, 20.0, 30.0), 10 * Math.log10(loss10), 1e-9);
    }

    @Test
    public void aPathAboveTheAtmosphereOrBelowTheHorizonIsNotAttenuated() {
        SimpleSatcomAtmosphericAttenuationModel model = new SimpleSatcomAtmosphericAttenuationModel();
        // A point below the horizon gives exactly 1, not merely close to it.
        assertEquals(1.0, propagate(model, -10.0, 4e9), 0.0); // a satellite 182 km high, under the ground station's horizon
        // This vertical path starts 60 km up, and it is required to be left exactly unchanged.
        TestScenario.Platform low = new TestScenario.Platform(new Cartesian(A + 60e3, 0, 0));
        TestScenario.Platform high = new TestScenario.Platform(new Cartesian(A + 1e6, 0, 0));
        Signal signal = new Signal(4e9, 1.0, 4e9 - 1e6, 4e9 + 1e6);
        assertEquals(1.0, model.getSignalPropagator(new EvaluatorGroup(), new TestScenario.Link(high, low))
                                .propagate(TestScenario.EPOCH, TestScenario.signals(signal)).iterator().next().getPower(), 0.0);
    }

    @Test
    public void theFittedAbsorptionNeverTurnsIntoAGain() {
        // Above 12 GHz the fits extrapolate; over a 100 degrees C surface in dry air alpha - zeta T < 0 at 30 GHz.
        SimpleSatcomAtmosphericAttenuationModel model = new SimpleSatcomAtmosphericAttenuationModel();
        model.setWaterVaporConcentration(constant(0.0));
        model.setSurfaceTemperature(constant(373.15));
        // A negative fitted loss must come out as exactly 1 and never exceed it.
        assertEquals(1.0, propagate(model, 30.0, 30e9), 0.0);
    }

    @Test
    public void waterVaporOutsideZeroToOneHundredIsRejected() {
        SimpleSatcomAtmosphericAttenuationModel model = new SimpleSatcomAtmosphericAttenuationModel();
        // 150 lies above the accepted range of 0 to 100; the error appears when propagating, not
        // when the value is set.
        model.setWaterVaporConcentration(constant(150.0));
        try {
            propagate(model, 30.0, 4e9);
            fail();
        } catch (PropertyInvalidException expected) {
            assertTrue(expected.getMessage().contains("WaterVaporConcentration"));
        }
    }

    private static ScalarDependentOnServiceProvider constant(double value) {
        return ScalarDependentOnServiceProvider.toScalarDependentOnServiceProvider(value);
    }
}
