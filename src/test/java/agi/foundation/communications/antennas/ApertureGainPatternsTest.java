/*
 * Drives each gain pattern through its apply-antenna-gain evaluator for a link from the Earth's
 * centre to a chosen target, then compares output powers with closed-form antenna results. The
 * Bessel-envelope circular aperture is checked at boresight, in the main lobe and in the side
 * lobes. The cosine-squared rectangular aperture is checked against a numerically integrated far
 * field. The custom pattern is checked against a caller function, and invalid properties must
 * raise PropertyInvalidException naming the property.
 */
package agi.foundation.communications.antennas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Function2;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TestScenario;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.VectorDisplacement;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The gain patterns applied to caller signals, with the Earth's fixed axes as antenna axes (boresight +Z). */
public class ApertureGainPatternsTest {
    /**
     * Speed of light in m/s, so λ = C/f gives about 0.03 m at F1 and 0.015 m at F2.
     */
    private static final double C = 2.99792458e8;
    private static final double F1 = 10e9;
    private static final double F2 = 20e9;
    /**
     * Target distance in metres; the patterns depend only on direction, so it just has to be large
     * and fixed.
     */
    private static final double R = 1e6;

    /** The signals after the pattern, for a link from the Earth's centre to {@code target} (Earth fixed). */
    private static List<Signal> apply(RadioFrequencyGainPattern pattern, Cartesian target, Signal... signals) {
        // The link runs from the origin to the target and the antenna axes are the Earth-fixed
        // axes, so the direction seen by the pattern is the target position itself.
        VectorDisplacement link = new VectorDisplacement(new TestScenario.MovingPoint(new Cartesian()),
                new TestScenario.MovingPoint(target));
        return new ArrayList<>(pattern.getApplyAntennaGainEvaluator(new EvaluatorGroup(), link,
                TestScenario.earthFixed().getAxes(), new TestScenario.ConstantSource(signals), new SignalPropagationGraph())
                .evaluate(TestScenario.EPOCH));
    }

    private static Signal signal(double frequency, double power) {
        // Bandwidth is ±1 MHz around the carrier.
        return new Signal(frequency, power, frequency - 1e6, frequency + 1e6);
    }

    /** A target at R in the x-z plane whose direction has the sine {@code sin} from +Z. */
    private static Cartesian offAxis(double sin) {
        // The z component comes from the same sine, so the target stays at distance R; for example
        // sin = 0.6 gives (0.6R, 0, 0.8R).
        return new Cartesian(R * sin, 0.0, R * Math.sqrt(1.0 - sin * sin));
    }

    /** J1 by its power series. */
    private static double besselJ1(double x) {
        // Each term comes from the previous one by the factor −(x/2)²/(m(m+1)), giving Σ (−1)^m
        // (x/2)^(2m+1)/(m!(m+1)!); 30 terms are ample for the x ≤ 5 used here.
        double term = x / 2.0, sum = term;
        for (int m = 1; m < 30; m++) {
            term *= -(x / 2.0) * (x / 2.0) / (m * (m + 1.0));
            sum += term;
        }
        return sum;
    }

    @Test
    public void besselUniformApertureGivesAiryPatternEnvelopeAndBackLobe() {
        double d = 1.0, eff = 0.6, back = 0.002;
        // The arguments follow the property names checked in invalidPropertiesAreRejected:
        // pedestal level, exponent, diameter, efficiency and back-lobe gain.
        BesselEnvelopeCircularApertureGainPattern pattern = new BesselEnvelopeCircularApertureGainPattern(1.0, 0, d, eff, back);
        double l1 = C / F1, l2 = C / F2;
        // Peak gain is eff·(πD/λ)²; at F1, πD/λ ≈ 104.8, so g1 ≈ 6.59e3, and g2 is four times g1
        // because λ halves.
        double g1 = eff * Math.pow(Math.PI * d / l1, 2), g2 = eff * Math.pow(Math.PI * d / l2, 2);

        List<Signal> bore = apply(pattern, new Cartesian(0, 0, R), signal(F1, 1.0), signal(F2, 2.0));
        assertEquals(g1, bore.get(0).getPower(), 1e-9 * g1);
        // The second input carries 2.0 W, so its output is 2·g2.
        assertEquals(2.0 * g2, bore.get(1).getPower(), 1e-9 * g2);

        // Main lobe: u = πD/λ sinθ = 1 at F1 and 2 at F2; uniform aperture (2 J1(u)/u)².
        List<Signal> off = apply(pattern, offAxis(l1 / (Math.PI * d)), signal(F1, 1.0), signal(F2, 1.0));
        assertEquals(g1 * Math.pow(2.0 * besselJ1(1.0), 2), off.get(0).getPower(), 1e-6 * g1);
        // At u = 2, (2J1(2)/2)² reduces to J1(2)².
        assertEquals(g2 * Math.pow(besselJ1(2.0), 2), off.get(1).getPower(), 1e-6 * g2);
        assertTrue(off.get(0).getPower() < g1 && off.get(1).getPower() < g2);

        // Side lobes (u = 5): the envelope of (2 J1(u)/u)², from J1(u) ≈ √(2/πu)·cos(u − 3π/4), is 8/(πu³).
        Signal side = apply(pattern, offAxis(5.0 * l1 / (Math.PI * d)), signal(F1, 1.0)).get(0);
        // At u = 5 the expected value is the envelope 8/(π·125) ≈ 0.0204 times g1, not the exact
        // Airy value.
        assertEquals(g1 * 8.0 / (Math.PI * 125.0), side.getPower(), 1e-6 * g1);
        // The envelope bounds the exact uniform-aperture value from above.
        assertTrue(side.getPower() >= g1 * Math.pow(2.0 * besselJ1(5.0) / 5.0, 2));

        // A z of −1 places the target just behind the antenna, so the output is the back-lobe gain
        // times input power at both frequencies.
        List<Signal> behind = apply(pattern, new Cartesian(R, 0, -1.0), signal(F1, 1.0), signal(F2, 3.0));
        assertEquals(back, behind.get(0).getPower(), 1e-15);
        assertEquals(3.0 * back, behind.get(1).getPower(), 1e-15);
    }

    /** Normalized far field of the aperture taper cos²(πt), t in [-1/2, 1/2], at electrical angle u (midpoint rule). */
    private static double cosineSquaredField(double u) {
        // Midpoint rule over 4000 samples; the taper is symmetric, so only the cosine part of the
        // transform remains.
        int n = 4000;
        double sum = 0.0, norm = 0.0;
        for (int i = 0; i < n; i++) {
            double t = -0.5 + (i + 0.5) / n;
            double taper = Math.pow(Math.cos(Math.PI * t), 2);
            sum += taper * Math.cos(2.0 * u * t);
            norm += taper;
        }
        // Dividing by the taper sum normalizes the field to 1 at u = 0.
        return sum / norm;
    }

    @Test
    public void cosineSquaredApertureGivesTaperedDirectivityAndBackLobe() {
        double x = 2.0, y = 1.0, eff = 0.55, back = 0.001, lambda = C / F1;
        CosineSquaredRectangularApertureGainPattern pattern = new CosineSquaredRectangularApertureGainPattern(x, y, eff, back);
        // 4πA/λ² times the cos² taper efficiency (∫cos²)²/∫cos⁴ = 2/3 in each dimension: 16π/9·XY/λ².
        double g0 = eff * 4.0 * Math.PI * x * y / (lambda * lambda) * (2.0 / 3.0) * (2.0 / 3.0);
        assertEquals(eff * 5.585053606381854 * x * y / (lambda * lambda), g0, 1e-9 * g0);

        assertEquals(g0, apply(pattern, new Cartesian(0, 0, R), signal(F1, 1.0)).get(0).getPower(), 1e-9 * g0);

        // Electrical angles u = πX·dx/λ = 1 and πY·dy/λ = 0.5.
        double dx = lambda / (Math.PI * x), dy = 0.5 * lambda / (Math.PI * y);
        // The z component completes a unit direction scaled to R.
        Cartesian target = new Cartesian(R * dx, R * dy, R * Math.sqrt(1.0 - dx * dx - dy * dy));
        // The rectangular field is separable, so the expected power gain is the squared product of
        // the two one-dimensional fields.
        double expected = g0 * Math.pow(cosineSquaredField(1.0) * cosineSquaredField(0.5), 2);
        double off = apply(pattern, target, signal(F1, 1.0)).get(0).getPower();
        assertEquals(expected, off, 1e-6 * g0);
        assertTrue(off < g0);

        // Input of 2.0 W behind the antenna gives twice the back-lobe gain.
        assertEquals(2.0 * back, apply(pattern, new Cartesian(R, 0, -1.0), signal(F1, 2.0)).get(0).getPower(), 1e-15);
    }

    @Test
    public void customPatternAppliesCallerGainForDirectionInAntennaAxes() {
        final List<Cartesian> seen = new ArrayList<>();
        // The caller function receives the target direction in antenna axes and returns a linear
        // gain of 0.25 + 0.5·cos²θ.
        CustomGainPattern pattern = new CustomGainPattern(new Function2<Cartesian, Double>() {
            @Override
            public Double evaluate(Cartesian direction) {
                seen.add(direction);
                double cos = direction.getZ() / direction.getMagnitude();
                return 0.25 + 0.5 * cos * cos;
            }
        });
        // (3, 4, 12)·1e5 has magnitude 13e5, so cosθ = 12/13.
        Cartesian target = new Cartesian(3e5, 4e5, 12e5);
        List<Signal> out = apply(pattern, target, signal(F1, 2.0), signal(F2, 5.0));

        // 0.25 + 0.5·144/169 ≈ 0.676, applied to each signal whatever its frequency.
        double gain = 0.25 + 0.5 * (144.0 / 169.0);
        assertEquals(2.0 * gain, out.get(0).getPower(), 1e-12);
        assertEquals(5.0 * gain, out.get(1).getPower(), 1e-12);
        // A single call serves both signals at one date.
        assertEquals(1, seen.size());
        // A cross product near zero relative to the magnitudes shows the direction passed is
        // parallel to the target.
        assertEquals(0.0, seen.get(0).cross(target).getMagnitude() / (seen.get(0).getMagnitude() * R), 1e-12);
        // A positive dot product rules out the opposite direction.
        assertTrue(seen.get(0).dot(target) > 0.0);
    }

    /**
     * Building and evaluating at boresight must throw PropertyInvalidException whose message
     * contains the property name.
     */
    private static void assertInvalid(RadioFrequencyGainPattern pattern, String property) {
        try {
            apply(pattern, new Cartesian(0, 0, R), signal(F1, 1.0));
            fail("no PropertyInvalidException for " + property);
        } catch (PropertyInvalidException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(property));
        }
    }

    @Test
    public void invalidPropertiesAreRejected() {
        // Each case sets one property to a refused value: zero diameter, efficiency above 1, zero
        // pedestal, exponent 4, zero Y dimension, negative back lobe, and no gain function.
        assertInvalid(new BesselEnvelopeCircularApertureGainPattern(1.0, 0, 0.0, 0.5, 0.001), "Diameter");
        assertInvalid(new BesselEnvelopeCircularApertureGainPattern(1.0, 0, 1.0, 1.5, 0.001), "Efficiency");
        assertInvalid(new BesselEnvelopeCircularApertureGainPattern(0.0, 0, 1.0, 0.5, 0.001), "PedestalLevel");
        assertInvalid(new BesselEnvelopeCircularApertureGainPattern(0.5, 4, 1.0, 0.5, 0.001), "Exponent");
        assertInvalid(new CosineSquaredRectangularApertureGainPattern(1.0, 0.0, 0.5, 0.001), "YDimension");
        assertInvalid(new CosineSquaredRectangularApertureGainPattern(1.0, 1.0, 0.5, -1.0), "BackLobeGain");
        assertInvalid(new CustomGainPattern(), "GainFunction");
    }
}
