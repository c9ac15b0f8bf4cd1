/*
 * Estimates a rain rate for a latitude, longitude and yearly percentage of time from three gridded
 * tables on a shared latitude/longitude grid. getRainRate first rejects points off the grid and
 * finds the enclosing cell. It then interpolates each table at the point and derives an adjusted
 * threshold p and a coefficient k, and finally solves a quadratic for the rate.
 */
package agi.foundation.communications.signalpropagation;

import agi.foundation.communications.CommunicationUtilities;
import agi.foundation.communications.numericalmethods.Interpolation;
import agi.foundation.communications.signalpropagation.data.ITUP618_10Rain_P837_5_BETA;
import agi.foundation.communications.signalpropagation.data.ITUP618_10Rain_P837_5_MT;
import agi.foundation.communications.signalpropagation.data.ITUP618_10Rain_P837_5_PR6;
import agi.foundation.compatibility.ArrayHelper;
import agi.foundation.compatibility.Predicate;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.internal.MathUtilities;

import javax.annotation.Nonnull;

@Deprecated
@Internal
public final class ItuRP837 {
    private ItuRP837() {

    }

    /**
     * Computes the rain rate.
     * @param latitude Latitude in degrees.
     * @param longitude Longitude in degrees.
     * @param percentageOfTime The percentage of an average year for which the rain rate is exceeded.
     */
    @Internal
    @Deprecated
    public static double getRainRate(
            final double latitude,
            final double longitude,
            final double percentageOfTime) {
        final double[] latitudePoints = s_latitudePoints;
        final double[] longitudePoints = s_longitudePoints;

        // Local variables
        final double[][] pr6 = ITUP618_10Rain_P837_5_PR6.Table;
        double[][] mt = ITUP618_10Rain_P837_5_MT.Table;
        final double[][] beta = ITUP618_10Rain_P837_5_BETA.Table;
        double p;
        double k;

        // latitude out of range
        if ((latitude > latitudePoints[0]) || (latitude < latitudePoints[latitudePoints.length - 1])) {
            return 0d;
        }

        // longitude out of range
        if ((longitude < longitudePoints[0]) || (longitude > longitudePoints[longitudePoints.length - 1])) {
            return 0d;
        }

        // r1b is the first row at or below the latitude, so rows r1b-1 and r1b bracket it, and r2b
        // is the first column strictly above the longitude. If the grid runs 90, 88.875, ...,
        // latitude 45 gives r1b = 40, using rows 39 and 40.
        int r1b = ArrayHelper.findIndex(latitudePoints, new Predicate<Double>() {
            @Override
            public boolean invoke(Double value) {
                return value <= latitude;
            }
        });
        int r2b = ArrayHelper.findIndex(longitudePoints, new Predicate<Double>() {
            @Override
            public boolean invoke(Double value) {
                return value > longitude;
            }
        });
        // At 90 degrees latitude or 360 degrees longitude, use the last cell of the grid.
        r1b = Math.max(r1b, 1);
        // No column exceeds a longitude equal to the last grid value, so findIndex comes back
        // negative. Without this step r2b - 1 would index out of range.
        r2b = r2b < 0 ? longitudePoints.length - 1 : r2b;

        // Corners are passed as (longitude, latitude, value): row r1b at the lower and upper
        // column, then row r1b-1 at the upper and lower column. All three tables use the same
        // corners.
        p = Interpolation.fourPointBivariateInterpolation(
                longitude,
                latitude,
                new Cartesian(longitudePoints[r2b - 1], latitudePoints[r1b], pr6[r1b][r2b - 1]),
                new Cartesian(longitudePoints[r2b], latitudePoints[r1b], pr6[r1b][r2b]),
                new Cartesian(longitudePoints[r2b], latitudePoints[r1b - 1], pr6[r1b - 1][r2b]),
                new Cartesian(longitudePoints[r2b - 1], latitudePoints[r1b - 1], pr6[r1b - 1][r2b - 1]));

        double mtp = Interpolation.fourPointBivariateInterpolation(
                longitude,
                latitude,
                new Cartesian(longitudePoints[r2b - 1], latitudePoints[r1b], mt[r1b][r2b - 1]),
                new Cartesian(longitudePoints[r2b], latitudePoints[r1b], mt[r1b][r2b]),
                new Cartesian(longitudePoints[r2b], latitudePoints[r1b - 1], mt[r1b - 1][r2b]),
                new Cartesian(longitudePoints[r2b - 1], latitudePoints[r1b - 1], mt[r1b - 1][r2b - 1]));

        double beterp = Interpolation.fourPointBivariateInterpolation(
                longitude,
                latitude,
                new Cartesian(
                        longitudePoints[r2b - 1],
                        latitudePoints[r1b],
                        beta[r1b][r2b - 1]),
                new Cartesian(
                        longitudePoints[r2b],
                        latitudePoints[r1b],
                        beta[r1b][r2b]),
                new Cartesian(
                        longitudePoints[r2b],
                        latitudePoints[r1b - 1],
                        beta[r1b - 1][r2b]),
                new Cartesian(
                        longitudePoints[r2b - 1],
                        latitudePoints[r1b - 1],
                        beta[r1b - 1][r2b - 1]));

        // The interpolated Pr6 value is scaled by 1 - exp(-0.0079·(1 - Beta)·Mt / p), with the
        // unscaled p on the right; the result is the threshold tested next.
        p = p * (1 - Math.exp(-0.0079 * ((1 - beterp) * mtp / p)));

        // The rain rate is zero where Pr6 is zero (p is then 0 or NaN) and for percentages not below P0.
        if (!(percentageOfTime < p)) {
            return 0d;
        }

        k = mtp / (21797.0 * p);

        double b_1 = 26.02 * k;
        double b_2 = 1.09 * k;

        // lnRainRate holds ln(percentageOfTime / p), which is negative here because
        // percentageOfTime < p.
        double lnRainRate = Math.log(percentageOfTime / p);
        double c_2 = 1.09 + b_1 * lnRainRate;
        double squareRootTerm = Math.sqrt(MathUtilities.square(c_2) - 4 * b_2 * lnRainRate);
        // Returns the root (-c_2 + √disc)/(2·b_2) of b_2·R² + c_2·R + ln(percentageOfTime / p) =
        // 0. With b_2 positive, the negative logarithm makes the discriminant exceed c_2², so the
        // root is positive. A percentage of 0 drives the result to infinity.
        return (-c_2 + squareRootTerm) / (2 * b_2);
    }

    @Nonnull
    private static final double[] s_latitudePoints = CommunicationUtilities.createRange(161, 90.0, -1.125);
    @Nonnull
    private static final double[] s_longitudePoints = CommunicationUtilities.createRange(321, 0, 1.125);
}
