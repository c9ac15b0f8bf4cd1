/*
 * Checks the ITU-R P.835 atmosphere against hand-evaluated formulas. It covers the global
 * reference form by altitude, and the seasonal form whose season comes from the day of year and
 * the sign of latitude. It also checks continuity at the summer tropopause, summer water vapour,
 * and that a missing licence throws IllegalStateException. setUp licenses and tearDown unlicenses
 * around each test.
 */
package agi.foundation.communications.signalpropagation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import agi.foundation.TestScenario;
import agi.foundation.time.JulianDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** ITU-R P.835 reference atmospheres; expected values from the P.835 formulas. */
public class AtmosphereModelItuRP835Test {
    /**
     * Latitude in radians.
     */
    private static final double MID_LATITUDE = Math.toRadians(40.0);

    @Before
    public void setUp() {
        TestScenario.license();
    }

    @After
    public void tearDown() {
        TestScenario.unlicense();
    }

    /** Day {@code dayOfYear} of 2000 at noon (JulianDate(2451545, 0) is 1 January 2000, 12:00). */
    private static JulianDate day(int dayOfYear) {
        // Day 1 gives 2451545, and day 200 falls in mid-July.
        return new JulianDate(2451545 + dayOfYear - 1, 0.0);
    }

    private static ItuRP835ComputedValues seasonal(double altitudeMeters, int dayOfYear, double latitude) {
        // Altitude is in metres and latitude in radians.
        return AtmosphereModelItuRP835.computeAtmosphereParameters(ItuRP835Version.VERSION4, altitudeMeters, day(dayOfYear), latitude);
    }

    @Test
    public void globalReferenceAtmosphere() {
        // The two-argument form gives the global reference atmosphere.
        ItuRP835ComputedValues sea = AtmosphereModelItuRP835.computeAtmosphereParameters(ItuRP835Version.VERSION4, 0.0);
        assertEquals(288.15, sea.getTemperature(), 1e-9);
        assertEquals(1013.25, sea.getPressureHectoPascal(), 1e-9);
        // e = rho T / 216.7 with rho = 7.5 g/m^3 at the surface.
        assertEquals(7.5 * 288.15 / 216.7, sea.getWaterVaporPressureHectoPascal(), 1e-9);

        // Isothermal layer 11-20 km: P = 226.32 exp(-34.163 (h - 11) / 216.65); above the 2e-6 mixing ratio, e = 2e-6 P.
        ItuRP835ComputedValues at15 = AtmosphereModelItuRP835.computeAtmosphereParameters(ItuRP835Version.LATEST_VERSION, 15e3);
        assertEquals(216.65, at15.getTemperature(), 1e-9);
        // h − 11 = 4 km gives 226.32·exp(−0.6307) ≈ 120.45 hPa, and LATEST_VERSION matches
        // VERSION4 here.
        assertEquals(226.32 * Math.exp(-34.163 * 4.0 / 216.65), at15.getPressureHectoPascal(), 1e-9);
        ItuRP835ComputedValues at30 = AtmosphereModelItuRP835.computeAtmosphereParameters(ItuRP835Version.VERSION4, 30e3);
        // At 30 km the vapour pressure equals the fixed mixing ratio times pressure.
        assertEquals(2e-6 * at30.getPressureHectoPascal(), at30.getWaterVaporPressureHectoPascal(), 1e-15);
    }

    @Test
    public void seasonalFormPicksSeasonByDayAndHemisphere() {
        // Mid-latitude surface values: summer 294.9838 K / 1012.8186 hPa, winter 272.7241 K / 1018.8627 hPa.
        ItuRP835ComputedValues northJuly = seasonal(0.0, 200, MID_LATITUDE);
        assertEquals(294.9838, northJuly.getTemperature(), 1e-9);
        assertEquals(1012.8186, northJuly.getPressureHectoPascal(), 1e-9);
        // Day 15 in the north is winter.
        assertEquals(272.7241, seasonal(0.0, 15, MID_LATITUDE).getTemperature(), 1e-9);
        // The southern hemisphere swaps seasons: day 200 gives winter pressure, and day 15 gives
        // summer temperature.
        assertEquals(1018.8627, seasonal(0.0, 200, -MID_LATITUDE).getPressureHectoPascal(), 1e-9);
        assertEquals(294.9838, seasonal(0.0, 15, -MID_LATITUDE).getTemperature(), 1e-9);
    }

    @Test
    public void midLatitudeSummerTropopauseIs215Point15KelvinAndContinuous() {
        // P.835: 215.15 K from 13 to 17 km, 215.15 exp(0.008128 (h - 17)) from 17 to 47 km.
        double below = seasonal(12999.0, 200, MID_LATITUDE).getTemperature();
        double at13 = seasonal(13e3, 200, MID_LATITUDE).getTemperature();
        assertEquals(215.15, at13, 1e-9);
        // 12999 m lies 1 m below the layer boundary, so a step larger than 0.02 K would mean a
        // discontinuity.
        assertTrue("jump at 13 km: " + below + " -> " + at13, Math.abs(at13 - below) < 0.02);
        // 27 km is 10 km above 17 km.
        assertEquals(215.15 * Math.exp(10.0 * 0.008128), seasonal(27e3, 200, MID_LATITUDE).getTemperature(), 1e-9);
    }

    @Test
    public void midLatitudeSummerWaterVapourReaches15Kilometres() {
        // P.835: rho = 14.3542 exp(-0.4174 h - 0.02290 h^2 + 0.001007 h^3) g/m^3 for 0-15 km; e = rho T / 216.7.
        double h = 12.0;
        // h is in km here; the temperature line below is the summer profile under 13 km.
        double rho = 14.3542 * Math.exp(-0.4174 * h - 0.0229 * h * h + 0.001007 * h * h * h);
        double temperature = 294.9838 - 5.2159 * h - 0.07109 * h * h;
        ItuRP835ComputedValues values = seasonal(h * 1e3, 200, MID_LATITUDE);
        assertEquals(temperature, values.getTemperature(), 1e-9);
        assertEquals(rho * temperature / 216.7, values.getWaterVaporPressureHectoPascal(), 1e-12);
    }

    @Test(expected = IllegalStateException.class)
    public void requiresLicence() {
        TestScenario.unlicense();
        // Runs after the licence is removed, so the call must throw.
        AtmosphereModelItuRP835.computeAtmosphereParameters(ItuRP835Version.VERSION4, 0.0);
    }
}
