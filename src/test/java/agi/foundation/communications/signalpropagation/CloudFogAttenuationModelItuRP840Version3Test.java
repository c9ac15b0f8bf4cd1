/*
 * Checks the cloud and fog model at 30 GHz against a hand computation. The expected loss in dB is
 * kl times the liquid water density times the kilometres of path inside the slab between the
 * ceiling and the ceiling plus the thickness. gain runs one 1 W signal between two fixed points in
 * the equatorial plane, so its result is the linear fraction of power kept. The tests convert that
 * fraction to dB with 10 log10, and a second test shows that cloud above 20 km is ignored.
 */
package agi.foundation.communications.signalpropagation;

import static org.junit.Assert.*;

import agi.foundation.EvaluatorGroup;
import agi.foundation.TestScenario;
import agi.foundation.communications.Signal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.ScalarDependentOnServiceProvider;
import org.junit.Test;

@SuppressWarnings("deprecation")
public class CloudFogAttenuationModelItuRP840Version3Test {
    private static final double A = 6378137.0; // WGS 84 equatorial radius; all points lie in the equatorial plane

    private static double gain(CloudFogAttenuationModelItuRP840Version3 model, Cartesian transmitter, Cartesian receiver) {
        TestScenario.Link link = new TestScenario.Link(new TestScenario.Platform(transmitter), new TestScenario.Platform(receiver));
        Signal signal = new Signal(30e9, 1.0, 30e9 - 1e6, 30e9 + 1e6);
        return model.getSignalPropagator(new EvaluatorGroup(), link)
                    .propagate(TestScenario.EPOCH, TestScenario.signals(signal)).iterator().next().getPower();
    }

    /** ITU-R P.840-3 specific attenuation coefficient Kl, (dB/km)/(g/m^3), from the double-Debye model of water. */
    private static double kl(double f, double t) {
        // f is in GHz and t in kelvin, as the call kl(30.0, 273.15) passes them. At 273.15 K,
        // theta is about 1.098.
        double theta = 300.0 / t;
        double e0 = 77.6 + 103.3 * (theta - 1), e1 = 5.48, e2 = 3.51;
        double fp = 20.09 - 142 * (theta - 1) + 294 * (theta - 1) * (theta - 1);
        double fs = 590 - 1500 * (theta - 1);
        double p = 1 + (f / fp) * (f / fp), s = 1 + (f / fs) * (f / fs);
        double epsImag = f * (e0 - e1) / (fp * p) + f * (e1 - e2) / (fs * s);
        double epsReal = (e0 - e1) / p + (e1 - e2) / s + e2;
        double eta = (2 + epsReal) / epsImag;
        // The result is in (dB/km) per (g/m^3), so multiplying by a density and by kilometres
        // gives dB.
        return 0.819 * f / (epsImag * (1 + eta * eta));
    }

    /** Length from the ground point (A, 0, 0) along elevation e to the circle of radius A + h. */
    private static double toAltitude(double e, double h) {
        double s = A * Math.sin(e);
        // This is the positive root of L^2 + 2 A L sin e + A^2 - (A + h)^2 = 0. For e = 30 degrees
        // and h = 1000 m it is just under 2000 m, which is close to h / sin e.
        return -s + Math.sqrt(s * s + (A + h) * (A + h) - A * A);
    }

    @Test
    public void pathThroughTheCloudSlabIsAttenuatedByKlTimesDensityTimesLength() {
        CloudFogAttenuationModelItuRP840Version3 model = new CloudFogAttenuationModelItuRP840Version3();
        // The 1 km ceiling and 1 km thickness place the slab between 1 and 2 km altitude, with 0.5
        // g/m^3 of liquid water inside it.
        model.setCloudCeiling(ScalarDependentOnServiceProvider.toScalarDependentOnServiceProvider(1000.0));
        model.setCloudLayerThickness(ScalarDependentOnServiceProvider.toScalarDependentOnServiceProvider(1000.0));
        model.setCloudLiquidWaterDensity(ScalarDependentOnServiceProvider.toScalarDependentOnServiceProvider(0.5));
        double e = Math.toRadians(30.0);
        Cartesian ground = new Cartesian(A, 0, 0);
        Cartesian satellite = new Cartesian(A + 3e6 * Math.sin(e), 3e6 * Math.cos(e), 0);
        // The in-cloud length is the difference between the distances to the slab's top and
        // bottom, just under 2 km at 30 degrees.
        double inCloudKm = (toAltitude(e, 2000.0) - toAltitude(e, 1000.0)) / 1000.0;
        double expectedDb = kl(30.0, 273.15) * 0.5 * inCloudKm;
        // Guards that the expected loss is large enough for the check to tell a working model from
        // one that leaves power unchanged.
        assertTrue(expectedDb > 0.5);
        assertEquals(-expectedDb, 10 * Math.log10(gain(model, satellite, ground)), 1e-9);
        // Reversing the link must give the same loss.
        assertEquals(-expectedDb, 10 * Math.log10(gain(model, ground, satellite)), 1e-9);
    }

    @Test
    public void pathAboveTwentyKilometresIsNotAttenuatedEvenInsideACloud() {
        // A slab from 15 to 25 km: a line passing 19 km above the ground crosses it, one passing 21 km is above the model.
        CloudFogAttenuationModelItuRP840Version3 model = new CloudFogAttenuationModelItuRP840Version3();
        model.setCloudCeiling(ScalarDependentOnServiceProvider.toScalarDependentOnServiceProvider(15e3));
        model.setCloudLayerThickness(ScalarDependentOnServiceProvider.toScalarDependentOnServiceProvider(10e3));
        // A gain below 0.5 means more than 3 dB lost, which is only possible if the slab below 20
        // km is counted.
        assertTrue(gain(model, new Cartesian(A + 19e3, -2e6, 0), new Cartesian(A + 19e3, 2e6, 0)) < 0.5);
        // Zero tolerance: not even a rounding-level loss is allowed for a line whose lowest point
        // is at 21 km.
        assertEquals(1.0, gain(model, new Cartesian(A + 21e3, -2e6, 0), new Cartesian(A + 21e3, 2e6, 0)), 0.0);
    }
}
