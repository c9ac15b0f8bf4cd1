/*
 * Tests the ITU-R P.618-12 tropospheric scintillation model by building one link for each case and
 * reading the fade from the power that is left after propagation. The fade helper puts a receiving
 * dish of fixed diameter and efficiency at a given latitude and height, and puts the transmitter a
 * given distance away at a given elevation toward north. It then propagates a 1 W signal and
 * returns the loss in dB. The tests compare that fade with the recommendation's steps worked by
 * hand, check the 45 GHz upper frequency limit and the rule that the fade outage must be positive,
 * and check how the low-elevation deep-fade term changes across 700 m.
 */
package agi.foundation.communications.signalpropagation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TestScenario;
import agi.foundation.TestScenario.Link;
import agi.foundation.TestScenario.Platform;
import agi.foundation.communications.Signal;
import agi.foundation.communications.antennas.IAntennaDiameterService;
import agi.foundation.communications.antennas.IAntennaEfficiencyService;
import agi.foundation.coordinates.Cartesian;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Tropospheric scintillation (ITU-R P.618-12 section 2.4) for a receiving dish of 1.2 m, efficiency 0.6. */
public class TropoScintAttenuationModelItuRP618Version12Test {
    private static final double DIAMETER = 1.2;
    private static final double EFFICIENCY = 0.6;

    @Before
    public void setUp() {
        // The licence is set before each test and cleared after it, so each test starts in the
        // same licensing state.
        TestScenario.license();
    }

    @After
    public void tearDown() {
        TestScenario.unlicense();
    }

    /** The fade in dB of a 1 W signal received at the given site from the given elevation (north). */
    private static double fade(TropoScintAttenuationModelItuRP618Version12 model, double frequency, double latitude,
                               double height, double elevation, double distance) {
        // The lambdas supply the dish diameter and efficiency as services that the model can look
        // up on the receiving platform.
        IAntennaDiameterService diameter = () -> DIAMETER;
        IAntennaEfficiencyService efficiency = () -> EFFICIENCY;
        Platform receiver = new Platform(TestScenario.position(10.0, latitude, height), diameter, efficiency);
        // The transmitter lies 'distance' metres away, 'elevation' degrees above the northern horizon.
        double lat = Math.toRadians(latitude);
        double lon = Math.toRadians(10.0);
        double el = Math.toRadians(elevation);
        // up and north are the geocentric unit vectors at longitude 10 degrees and the given
        // latitude. Mixing them by the sine and cosine of the elevation gives a unit direction, so
        // the transmitter sits exactly 'distance' metres along it.
        Cartesian up = new Cartesian(Math.cos(lat) * Math.cos(lon), Math.cos(lat) * Math.sin(lon), Math.sin(lat));
        Cartesian north = new Cartesian(-Math.sin(lat) * Math.cos(lon), -Math.sin(lat) * Math.sin(lon), Math.cos(lat));
        Cartesian direction = Cartesian.add(Cartesian.multiply(up, Math.sin(el)), Cartesian.multiply(north, Math.cos(el)));
        Platform transmitter = new Platform(Cartesian.add(TestScenario.position(10.0, latitude, height),
                Cartesian.multiply(direction, distance)));
        SignalPropagator propagator = model.getSignalPropagator(new EvaluatorGroup(), new Link(transmitter, receiver, model));
        Signal signal = new Signal(frequency, 1.0, frequency - 1e6, frequency + 1e6);
        // The propagated power of a 1 W signal is the linear gain, and -10 log10 turns it into a
        // positive fade in dB; for example, 0.5 W gives about 3.01 dB. Only the first returned
        // signal is read.
        return -10.0 * Math.log10(propagator.propagate(TestScenario.EPOCH, TestScenario.signals(signal)).iterator().next().getPower());
    }

    @Test
    public void fadeAboveFiveDegreesFollowsP618() {
        // P.618-12 steps 1-9 with the P.835 global atmosphere at h_L = 1 km (P.453 wet refractivity), p = 0.1 %.
        double f = 14.0;
        double theta = Math.toRadians(30.0);
        // The temperature at 1 km is 288.15 K less a lapse of 6.5 K/km, which is 281.65 K. e is
        // the water vapour pressure from a density of 7.5 exp(-h/2) g/m^3 at h = 1 km.
        double temperature = 288.15 - 6.5;
        double e = 7.5 * Math.exp(-0.5) * temperature / 216.7;
        // The bracket is the wet refractivity, 72 e/T + 3.75e5 e/T^2, which scales the reference
        // deviation.
        double sigmaRef = 3.6e-3 + 1e-4 * (72.0 * e / temperature + 3.75e5 * e / (temperature * temperature));
        double sin = Math.sin(theta);
        // The effective path length for a turbulent layer at 1000 m. At 30 degrees, sin = 0.5, so
        // L = 2000 / (sqrt(0.250235) + 0.5), which is about 1999.5 m.
        double length = 2.0 * 1000.0 / (Math.sqrt(sin * sin + 2.35e-4) + sin);
        double x = 1.22 * EFFICIENCY * DIAMETER * DIAMETER * f / length;
        double g = Math.sqrt(3.86 * Math.pow(x * x + 1.0, 11.0 / 12.0) * Math.sin(11.0 / 6.0 * Math.atan(1.0 / x))
                - 7.08 * Math.pow(x, 5.0 / 6.0));
        double sigma = sigmaRef * Math.pow(f, 7.0 / 12.0) * g / Math.pow(sin, 1.2);
        // a(p) = -0.061 (log p)^3 + 0.072 (log p)^2 - 1.71 log p + 3.0 at log p = -1, which gives
        // 4.843.
        double a = 0.061 + 0.072 + 1.71 + 3.0; // a(p) at log10 p = -1

        TropoScintAttenuationModelItuRP618Version12 model = new TropoScintAttenuationModelItuRP618Version12();
        // The transmitter is 4e7 m away at 30 degrees, and the tolerance is relative, one part in
        // a million of the expected fade.
        assertEquals(a * sigma, fade(model, f * 1e9, 40.0, 0.0, 30.0, 4e7), 1e-6 * a * sigma);
    }

    @Test
    public void noScintillationAbove45Gigahertz() {
        TropoScintAttenuationModelItuRP618Version12 model = new TropoScintAttenuationModelItuRP618Version12();
        // 45 GHz still gets a fade; just above it the fade is exactly zero, so the limit includes
        // 45 GHz.
        assertTrue(fade(model, 45e9, 40.0, 0.0, 30.0, 4e7) > 0.0);
        assertEquals(0.0, fade(model, 45.1e9, 40.0, 0.0, 30.0, 4e7), 0.0);
    }

    @Test(expected = PropertyInvalidException.class)
    public void fadeOutageMustBePositive() {
        TropoScintAttenuationModelItuRP618Version12 model = new TropoScintAttenuationModelItuRP618Version12();
        // The link has null endpoints, so the test expects the outage check to throw when the
        // propagator is built, before the endpoints are used.
        model.setFadeOutage(0.0);
        model.getSignalPropagator(new EvaluatorGroup(), new Link(null, null, model));
    }

    @Test
    public void lowElevationDeepFadeRefractivityTermDropsAbove700Metres() {
        // Below 5 degrees the deep-fade term uses 10 log K = 76 dB (+ latitude term) up to 700 m and 70 dB above;
        // between 690 m and 710 m only that and -59.5 log10(1 + L) change, L the refracted elevation in mrad (P.834).
        TropoScintAttenuationModelItuRP618Version12 model = new TropoScintAttenuationModelItuRP618Version12();
        model.setDeepFadeOption(true);
        double theta = 2.0;
        // The expected difference combines the 6 dB drop in 10 log K with the change in -59.5
        // log10(1 + L) between the refracted elevations at 0.71 km and 0.69 km.
        double expected = -6.0 - 59.5 * (Math.log10(1.0 + apparentElevation(theta, 0.71))
                - Math.log10(1.0 + apparentElevation(theta, 0.69)));
        double below = fade(model, 14e9, 30.0, 690.0, theta, 5e5);
        double above = fade(model, 14e9, 30.0, 710.0, theta, 5e5);
        assertEquals(expected, above - below, 1e-6);
    }

    /**
     * Returns the refracted elevation in milliradians for theta in degrees and a site height h in
     * km, adding the P.834 refraction correction before the conversion.
     */
    private static double apparentElevation(double theta, double h) {
        return 1e3 * Math.toRadians(theta + 1.0 / (1.728 + 0.5411 * theta + 0.03723 * theta * theta
                + h * (0.1815 + 0.06272 * theta + 0.0138 * theta * theta) + h * h * (0.01727 + 8.288e-3 * theta)));
    }
}
