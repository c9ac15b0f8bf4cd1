/*
 * Checks the rain propagator on a link from a point 40,000 km out at 30 degrees elevation, due
 * north of a sea-level receiver near London. It compares the result against a step-by-step hand
 * computation at 0.01 percent and against the scaling rule at 0.1 percent. It also checks rate and
 * height given in SI units against the climate tables, and the zero-rain, zero-height and
 * over-limit cases. propagatedPower builds the propagator directly from geometry evaluators, so
 * every test shares one link and one 1 W 14.25 GHz signal.
 */
package agi.foundation.communications.signalpropagation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TestScenario;
import agi.foundation.TestScenario.Link;
import agi.foundation.TestScenario.Platform;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.communications.Signal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.ScalarDependentOnServiceProvider;
import agi.foundation.geometry.ScalarEvaluator;

import org.junit.Test;

/** The P.618-10 rain propagator on a 30 degree slant path from London (P.837-5 / P.839-3 climate). */
@SuppressWarnings("deprecation")
public class RainAttenuationModelItuRP618Version10PropagatorTest {
    private static final double LATITUDE = 51.5;
    /**
     * The longitude is negative for west; the climate lookups take degrees east, hence 360 +
     * LONGITUDE, or 359.86, at each call.
     */
    private static final double LONGITUDE = -0.14;

    /** A point {@code distance} metres from the ground site, {@code elevation} degrees above its northern horizon. */
    private static Cartesian slant(double longitude, double latitude, double height, double elevation, double distance) {
        double lat = Math.toRadians(latitude);
        double lon = Math.toRadians(longitude);
        double el = Math.toRadians(elevation);
        Cartesian up = new Cartesian(Math.cos(lat) * Math.cos(lon), Math.cos(lat) * Math.sin(lon), Math.sin(lat));
        Cartesian north = new Cartesian(-Math.sin(lat) * Math.cos(lon), -Math.sin(lat) * Math.sin(lon), Math.cos(lat));
        // up and north are built from the latitude as a spherical angle. Their sine/cosine mix by
        // elevation gives a unit line-of-sight direction tilted toward the north.
        Cartesian direction = Cartesian.add(Cartesian.multiply(up, Math.sin(el)), Cartesian.multiply(north, Math.cos(el)));
        return Cartesian.add(TestScenario.position(longitude, latitude, height), Cartesian.multiply(direction, distance));
    }

    /** Power after the propagator for a 1 W signal at 14.25 GHz, outage in percent; null rate or height: P.837/P.839. */
    private static double propagatedPower(double percent, Double rainRate, Double rainHeight) {
        EvaluatorGroup group = new EvaluatorGroup();
        ReferenceFrame fixed = TestScenario.earthFixed();
        Axes axes = fixed.getAxes();
        Platform receiver = new Platform(TestScenario.position(LONGITUDE, LATITUDE, 0.0));
        // 40,000 km out, the transmitter lies far beyond any rain layer, so the whole rain slab is
        // crossed.
        Platform transmitter = new Platform(slant(LONGITUDE, LATITUDE, 0.0, 30.0, 4e7));
        Link link = new Link(transmitter, receiver);
        // Every geometry evaluator is observed in the Earth-fixed frame or its axes, so positions
        // and line-of-sight vectors reach the propagator in one frame.
        SignalPropagator propagator = new RainAttenuationModelItuRP618Version10Propagator(group,
                CentralBodiesFacet.getFromContext().getEarth().getShape(), percent, 20e3, false,
                GeometryTransformer.observeVector(link.getReceiverDisplacementRelativeToTransmitter(), axes, group),
                GeometryTransformer.observePoint(transmitter.getLocationPoint(), fixed, group),
                GeometryTransformer.getAxesTransformation(transmitter.getOrientationAxes(), axes, group),
                GeometryTransformer.observeVector(link.getTransmitterDisplacementRelativeToReceiver(), axes, group),
                GeometryTransformer.observePoint(receiver.getLocationPoint(), fixed, group),
                link.getOffsetToTransmissionTimeEvaluator(group),
                constant(group, link, rainRate), constant(group, link, rainHeight));
        Signal signal = new Signal(14.25e9, 1.0, 14.2e9, 14.3e9);
        return propagator.propagate(TestScenario.EPOCH, TestScenario.signals(signal)).iterator().next().getPower();
    }

    private static ScalarEvaluator constant(EvaluatorGroup group, Link link, Double value) {
        // A null value stays null rather than becoming a constant evaluator.
        return value == null ? null
                : ScalarDependentOnServiceProvider.toScalarDependentOnServiceProvider(value).getEvaluator(group, link);
    }

    @Test
    public void slantPathThroughRainMatchesP618Steps() {
        // ITU-R P.618-10 section 2.2.1.1 for p = 0.01 % (so A = A0.01), site at sea level, 30 degrees elevation,
        // chi = 0 and beta = 0 as |latitude| > 36; gamma_R from P.838-3 for circular polarization (tau = 45 degrees).
        double theta = Math.toRadians(30.0);
        double f = 14.25;
        // The tables give the height in km and the rate in mm/h, the units the hand computation
        // uses.
        double rainHeight = ItuRP839.getRainHeight(LATITUDE, 360.0 + LONGITUDE);
        double rate = ItuRP837.getRainRate(LATITUDE, 360.0 + LONGITUDE, 0.01);
        // At 30 degrees the slant length is twice the rain height, and the horizontal projection
        // is that length times cos 30 deg.
        double slantLength = rainHeight / Math.sin(theta);
        double horizontal = slantLength * Math.cos(theta);
        // The result is scaled by 1e3 to dB/km. tau = pi/4 gives circular polarization.
        double gamma = RainAttenuationModelItuRP838Version3.computeAttenuation(f, rate, theta, Math.PI / 4.0) * 1e3;
        double r = 1.0 / (1.0 + 0.78 * Math.sqrt(horizontal * gamma / f) - 0.38 * (1.0 - Math.exp(-2.0 * horizontal)));
        double zeta = Math.atan(rainHeight / (horizontal * r));
        // If zeta exceeds theta, the path leaves the rain through its side and the horizontally
        // reduced length is used; otherwise it leaves through the rain top.
        double lengthR = zeta > theta ? horizontal * r / Math.cos(theta) : rainHeight / Math.sin(theta);
        // The 1.0 + 0.0 term is 1 + chi, with chi = 0 at this latitude.
        double nu = 1.0 / (1.0 + Math.sqrt(Math.sin(theta))
                * (31.0 * (1.0 - Math.exp(-30.0 / (1.0 + 0.0))) * Math.sqrt(lengthR * gamma) / (f * f) - 0.45));
        // The expected loss is the specific attenuation times the effective path length, the
        // reduced length times nu.
        double expected = gamma * lengthR * nu;

        // The 1 W input makes -10 log10 of the output power the loss in dB.
        double attenuation = -10.0 * Math.log10(propagatedPower(0.01, null, null));
        assertTrue(attenuation > 0.0);
        assertEquals(expected, attenuation, 1e-3 * expected); // the propagator measures the path on the curved Earth
    }

    @Test
    public void otherPercentagesScaleFromA001() {
        // P.618-10 step 10: A_p = A_0.01 (p / 0.01)^-(0.655 + 0.033 ln p - 0.045 ln A_0.01), beta = 0 above 36 degrees.
        double a001 = -10.0 * Math.log10(propagatedPower(0.01, null, null));
        double p = 0.1;
        double expected = a001 * Math.pow(p / 0.01, -(0.655 + 0.033 * Math.log(p) - 0.045 * Math.log(a001)));
        // The relative tolerance is tight because both losses come from the same propagator, so
        // the only difference is the scaling formula.
        assertEquals(expected, -10.0 * Math.log10(propagatedPower(p, null, null)), 1e-9 * expected);
    }

    @Test
    public void customRateAndHeightAreInSiUnits() {
        // The P.837-5 rate (mm/h) and P.839-3 height (km) of the site, given in m/s and m, give the same loss.
        double rate = ItuRP837.getRainRate(LATITUDE, 360.0 + LONGITUDE, 0.01) / 3.6e6;
        double height = ItuRP839.getRainHeight(LATITUDE, 360.0 + LONGITUDE) * 1e3;
        // Equal powers show that the null path reads the same table values that the SI inputs
        // reproduce.
        assertEquals(propagatedPower(0.01, null, null), propagatedPower(0.01, rate, height), 1e-6);
    }

    @Test
    public void noRainOrNoRainLayerMeansNoLoss() {
        assertEquals(1.0, propagatedPower(0.01, 0.0, null), 0.0);
        // Zero rain or a zero-height layer must leave the power exactly unchanged.
        assertEquals(1.0, propagatedPower(0.01, null, 0.0), 0.0);
        try {
            // 1e-4 m/s is 360 mm/h.
            propagatedPower(0.01, 1e-4, null); // above the 6.944e-5 m/s (250 mm/h) limit
            fail("a rain rate above the limit must be rejected");
        } catch (PropertyInvalidException expected) {
        }
    }
}
