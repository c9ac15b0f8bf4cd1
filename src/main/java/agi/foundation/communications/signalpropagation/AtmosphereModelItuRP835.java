/*
 * Computes pressure, water vapor density and temperature at an altitude given in meters, through
 * two stateless static entry points that validate the communications license and then dispatch on
 * the requested version. The altitude-only path searches a layered table where each layer has one
 * linear temperature gradient, and derives pressure from that layer's base values. The
 * date-and-latitude path picks an equatorial, mid or high latitude band and, outside the
 * equatorial band, a summer or winter profile from the day of year and hemisphere. It then
 * evaluates a piecewise fit for each altitude range. Both paths return an ItuRP835ComputedValues
 * built as pressure, water vapor density and temperature.
 */
package agi.foundation.communications.signalpropagation;

import agi.foundation.ComponentLibrary;
import agi.foundation.communications.CommunicationUtilities;
import agi.foundation.internal.MathUtilities;
import agi.foundation.time.JulianDate;
import agi.foundation.time.YearMonthDay;

import javax.annotation.Nonnull;

public final class AtmosphereModelItuRP835
{
    /**
     * Private so that the class, which holds only static members, cannot be instantiated.
     */
    private AtmosphereModelItuRP835() {
    }

    /**
     * Latitude-and-season profile. The license is validated before any work, and every version
     * value currently reaches the version 4 regional calculation. Latitude is compared against
     * radian constants, so it must be given in radians; a null version throws in the enum switch.
     */
    @Nonnull
    public static ItuRP835ComputedValues computeAtmosphereParameters(@Nonnull ItuRP835Version version, double altitude, @Nonnull JulianDate date, double latitude) {
        ComponentLibrary.getCommunications().validateLicense();

        switch (version) {
            case VERSION4:
                return AtmosphereModelItuRP835.computeAtmosphereParametersRegionalVersion4(altitude, date, latitude);
            default:
                return AtmosphereModelItuRP835.computeAtmosphereParametersRegionalVersion4(altitude, date, latitude);
        }
    }

    /**
     * Altitude-only profile that ignores date and location. As in the regional overload, the
     * license is checked first and every version value routes to the version 4 global table.
     */
    @Nonnull
    public static ItuRP835ComputedValues computeAtmosphereParameters(@Nonnull ItuRP835Version version, double altitude) {
        ComponentLibrary.getCommunications().validateLicense();

        switch (version) {
            case VERSION4:
                return AtmosphereModelItuRP835.computeAtmosphereParametersGlobalVersion4(altitude);
            default:
                return AtmosphereModelItuRP835.computeAtmosphereParametersGlobalVersion4(altitude);
        }
    }

    /**
     * Index of the last row of s_data. The layer search stops here, so it never reads past the
     * table, and altitudes above the last base keep using that row.
     */
    private static final int MaximumDataIndex = 7;
    /**
     * One row per layer, sorted by ascending base altitude in km: base altitude, temperature
     * change per km within the layer, and temperature and pressure at the layer base. Rows must
     * stay sorted for the layer search to work.
     */
    private static final double[][] s_data = new double[][]{
        /*  altitude, gradient, temp, pressure */
            {        0,    -6.5, 288.15,   1013.25},
            {       11,       0, 216.65,   226.32},
            {       20,       1, 216.65,   54.75},
            {       32,     2.8, 228.65,   8.6804},
            {       47,       0, 270.65,   1.1091},
            {       51,    -2.8, 270.65,   0.66942},
            {       71,      -2,  214.65, 0.039566},
            {       85,       0,  186.65, 0.0036344},
    };

    @Nonnull
    private static ItuRP835ComputedValues computeAtmosphereParametersGlobalVersion4(double altitude) {
        altitude /= 1000D; // km.

        int dataIndex;
        // Advances while the next row's base is not above the altitude, leaving the highest row
        // whose base is at or below it. Example: 15 km stops at index 1 because the row at 20 km
        // is above it; negative altitudes stay at index 0.
        for (dataIndex = 0; dataIndex < MaximumDataIndex && !(s_data[dataIndex + 1][0] > altitude); ++dataIndex);

        double baseAltitude = s_data[dataIndex][0];
        double gradient = s_data[dataIndex][1];
        double baseTemperature = s_data[dataIndex][2];
        double basePressure = s_data[dataIndex][3];

        // Linear within the layer; at 5 km this gives 288.15 - 6.5 * 5 = 255.65.
        double temperature = baseTemperature + gradient * (altitude - baseAltitude);
        double pressure;
        // A non-zero gradient uses the power law. A zero gradient would divide by zero there, so
        // isothermal layers use exponential decay instead. Example at 15 km: 226.32 * exp(-34.163
        // * 4 / 216.65) is about 120.5.
        if (gradient != 0D)
            pressure = basePressure * Math.pow(baseTemperature / temperature, 34.163 / gradient);
        else
            pressure = basePressure * Math.exp(-34.163 * (altitude - baseAltitude) / baseTemperature);

        // Applies the same temperature / 216.7 scaling that the regional path applies at its
        // return.
        double waterVaporDensity = 7.5 * Math.exp(-altitude / 2D) * temperature / 216.7;
        // Keeps the density from falling below 2e-6 times the pressure, which takes over at
        // altitudes where the exp(-altitude / 2) term has become small.
        if (waterVaporDensity / pressure < 2E-6D) {
            waterVaporDensity = 2E-6 * pressure;
        }

        return new ItuRP835ComputedValues(pressure, waterVaporDensity, temperature);
    }

    @Nonnull
    private static ItuRP835ComputedValues computeAtmosphereParametersRegionalVersion4(double altitude, @Nonnull JulianDate date, double latitude) {
        altitude /= 1000D; // km.
        // Squared once and reused by the polynomial fits in every band.
        double altitude2 = MathUtilities.square(altitude);

        int dayOfYear = new YearMonthDay(date).getDayOfYear();
        // Summer in the hemisphere of the given latitude.
        boolean isSummer;
        // Days before 125 or from 308 on count as summer only for negative latitudes; days 125
        // through 307 count as summer only for zero or positive latitudes. This must run before
        // the sign of latitude is dropped below.
        if (dayOfYear < 125 || dayOfYear >= 308)
            isSummer = latitude < 0D;
        else
            isSummer = latitude >= 0D;
        // The bands are symmetric about the equator, so only the magnitude is compared from here
        // on.
        latitude = Math.abs(latitude);

        double pressure;
        double waterVaporDensity;
        double temperature;

        // Below 22 degrees the profile has no season. From exactly 22 up to and including 45
        // degrees is the mid-latitude band, and anything above is the high band. Within each
        // profile the altitude ranges are tested in ascending order, so each else-if covers from
        // the previous bound up to its own.
        if (latitude < CommunicationUtilities.TwentyTwoDegreesInRadians) {
            // Equatorial.
            // Temperature
            if (altitude < 17D)
                temperature = 300.4222 - 6.3533 * altitude + 0.005886 * altitude2;
            else if (altitude < 47D)
                temperature = 194D + (altitude - 17D) * 2.533;
            else if (altitude < 52D)
                temperature = 270D;
            else if (altitude < 80D)
                temperature = 270D - (altitude - 52D) * 3.0714;
            else
                temperature = 184D;

            // Pressure
            if (altitude < 10D)
                pressure = 1012.0306 - 109.0338 * altitude + 3.6316 * altitude2;
            else if (altitude < 72D)
                pressure = 284.8526 * Math.exp(-.147 * (altitude - 10D));
            else
                pressure = 0.03136608245397 * Math.exp(-0.165 * (altitude - 72D));

            // Water vapor
            if (altitude <= 15D) {
                // Cubic and quartic powers are needed only in this range, so they are built here
                // from the shared square.
                double altitude3 = altitude2 * altitude;
                double altitude4 = altitude3 * altitude;
                waterVaporDensity = 19.6542 * Math.exp(-0.2313 * altitude - 0.1122 * altitude2 + 0.01351 * altitude3 - 0.0005923 * altitude4);
            } else
                waterVaporDensity = 0D;
        }
        else if (latitude <= CommunicationUtilities.FortyFiveDegreesInRadians) {
            // Mid-latitude.
            if (isSummer) {
                // Temperature
                if (altitude < 13D)
                    temperature = 294.9838 - 5.2159 * altitude - 0.07109 * altitude2;
                else if (altitude < 17D)
                    temperature = 215.15D;
                else if (altitude < 47D)
                    temperature = 215.15 * Math.exp((altitude - 17D) * 0.008128);
                else if (altitude < 53D)
                    temperature = 275D;
                else if (altitude < 80D)
                    temperature = 275D + (1D - Math.exp((altitude - 53D) * 0.06)) * 20D;
                else
                    temperature = 175D;

                // Pressure
                if (altitude < 10D)
                    pressure = 1012.8186 - 111.5569 * altitude + 3.8646 * altitude2;
                else if (altitude < 72D)
                    pressure = 283.7096 * Math.exp(-.147 * (altitude - 10D));
                else
                    pressure = 0.03124022286117 * Math.exp(-0.165 * (altitude - 72D));

                // Water vapor
                if (altitude <= 15D) {
                    double altitude3 = altitude2 * altitude;
                    waterVaporDensity = 14.3542 * Math.exp(-0.4174 * altitude - 0.0229 * altitude2 + 0.001007 * altitude3);
                }
                else
                    waterVaporDensity = 0D;
            }
            else {
                // Temperature
                if (altitude < 10D)
                    temperature = 272.7241 - 3.6217 * altitude - 0.1759 * altitude2;
                else if (altitude < 33D)
                    temperature = 218D;
                else if (altitude < 47D)
                    temperature = 218D + (altitude - 33D) * 3.3571;
                else if (altitude < 53D)
                    temperature = 265D;
                else if (altitude < 80D)
                    temperature = 265D - (altitude - 53D) * 2.037;
                else
                    temperature = 210D;

                // Pressure
                if (altitude < 10D)
                    pressure = 1018.8627 - 124.2954 * altitude + 4.8307 * altitude2;
                else if (altitude < 72D)
                    pressure = 258.9787 * Math.exp(-.147 * (altitude - 10D));
                else
                    pressure = 0.02851701988335 * Math.exp(-0.155 * (altitude - 72D));

                // Water vapor
                if (altitude <= 10D) {
                    double altitude3 = altitude2 * altitude;
                    // The winter fits use a lower 10 km cutoff, above which the density is zero.
                    waterVaporDensity = 3.4742 * Math.exp(-0.2697 * altitude - 0.03604 * altitude2 + 0.0004489 * altitude3);
                }
                else
                    waterVaporDensity = 0D;
            }
        }
        else {
            // High latitude.
            if (isSummer) {
                // Temperature
                if (altitude < 10D)
                    temperature = 286.8374 - 4.7805 * altitude - 0.1402 * altitude2;
                else if (altitude < 23D)
                    temperature = 225D;
                else if (altitude < 48D)
                    temperature = 225D * Math.exp((altitude - 23D) * 0.008317);
                else if (altitude < 53D)
                    temperature = 277D;
                else if (altitude < 79D)
                    temperature = 277D - (altitude - 53D) * 4.0769;
                else
                    temperature = 171D;

                // Pressure
                if (altitude < 10D)
                    pressure = 1008.0278 - 113.2494 * altitude + 3.9408 * altitude2;
                else if (altitude < 72D)
                    pressure = 269.6138 * Math.exp(-.14 * (altitude - 10D));
                else
                    pressure = 0.04582115314943 * Math.exp(-0.165 * (altitude - 72D));

                // Water vapor
                if (altitude <= 15D) {
                    double altitude3 = altitude2 * altitude;
                    waterVaporDensity = 8.988 * Math.exp(-0.3614 * altitude - 0.005402 * altitude2 - 0.001955 * altitude3);
                }
                else
                    waterVaporDensity = 0D;
            }
            else {
                // Temperature
                if (altitude < 8.5)
                    temperature = 257.4345 + 2.3474 * altitude - 1.5479 * altitude2 + 0.08473 * (altitude2 * altitude);
                else if (altitude < 30D)
                    temperature = 217.5D;
                else if (altitude < 50D)
                    temperature = 217.5D + (altitude - 30D) * 2.125;
                else if (altitude < 54D)
                    temperature = 260D;
                else
                    temperature = 260D - (altitude - 54D) * 1.667;

                // Pressure
                if (altitude < 10D)
                    pressure = 1010.8828 - 122.2411 * altitude + 4.554 * altitude2;
                else if (altitude < 72D)
                    pressure = 243.8718 * Math.exp(-.147 * (altitude - 10D));
                else
                    pressure = 0.02685354807012 * Math.exp(-0.15 * (altitude - 72D));

                // Water vapor
                if (altitude <= 10D) {
                    double altitude3 = altitude2 * altitude;
                    // Unlike the other fits, the linear term here is positive, so the density
                    // rises slightly just above zero altitude before falling.
                    waterVaporDensity = 1.2319 * Math.exp(0.07481 * altitude - 0.0981 * altitude2 + 0.00281 * altitude3);
                }
                else
                    waterVaporDensity = 0D;
            }
        }

        // Every branch leaves waterVaporDensity as an intermediate value that is scaled by
        // temperature / 216.7 only here, so a branch that set a final density directly would be
        // scaled twice; zero stays zero.
        return new ItuRP835ComputedValues(pressure, waterVaporDensity * temperature / 216.7, temperature);
    }
}
