/*
 * Estimates a rain height at a latitude and longitude by interpolating a single gridded table and
 * adding a constant 0.36. It uses the same range checks, cell search and corner order as the
 * rain-rate lookup. Its static grid is built from 121 latitudes and 241 longitudes with a step of
 * 1.5.
 */
package agi.foundation.communications.signalpropagation;

import agi.foundation.communications.CommunicationUtilities;
import agi.foundation.communications.numericalmethods.Interpolation;
import agi.foundation.communications.signalpropagation.data.ITU_P839_3RainHeight;
import agi.foundation.compatibility.ArrayHelper;
import agi.foundation.compatibility.Predicate;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;

import javax.annotation.Nonnull;

@Deprecated
@Internal
public final class ItuRP839 {
    private ItuRP839() {

    }

    /**
     * Computes the rain height.
     * @param latitude Latitude in degrees.
     * @param longitude Longitude in degrees.
     */
    @Internal
    @Deprecated
    public static double getRainHeight(final double latitude, final double longitude) {
        final double[] latitudePoints = s_latitudePoints;
        final double[] longitudePoints = s_longitudePoints;
        final double[][] raht = ITU_P839_3RainHeight.Table;

        double ri;

        // latitude out of range
        if ((latitude > latitudePoints[0]) || (latitude < latitudePoints[latitudePoints.length - 1])) {
            return 0d;
        }

        // longitude out of range
        if ((longitude < longitudePoints[0]) || (longitude > longitudePoints[longitudePoints.length - 1])) {
            return 0d;
        }

        // If the grid runs 90, 88.5, ..., latitude 45 gives r1b = 30, bracketing rows 29 and 30.
        // Longitude 10 gives r2b = 7, since 10.5 is the first value above 10, bracketing columns 6
        // and 7.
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
        // A longitude equal to the last grid value matches no column, so findIndex comes back
        // negative. The last column is then chosen, which keeps r2b - 1 in range.
        r2b = r2b < 0 ? longitudePoints.length - 1 : r2b;

        // The four corners are read as row r1b at the lower and upper column, then row r1b-1 at
        // the upper and lower column, matching the points passed below.
        double rh1 = raht[r1b][r2b - 1];
        double rh2 = raht[r1b][r2b];
        double rh3 = raht[r1b - 1][r2b];
        double rh4 = raht[r1b - 1][r2b - 1];

        ri = Interpolation.fourPointBivariateInterpolation(
                longitude,
                latitude,
                new Cartesian(
                        longitudePoints[r2b - 1],
                        latitudePoints[r1b],
                        rh1),
                new Cartesian(
                        longitudePoints[r2b],
                        latitudePoints[r1b],
                        rh2),
                new Cartesian(
                        longitudePoints[r2b],
                        latitudePoints[r1b - 1],
                        rh3),
                new Cartesian(
                        longitudePoints[r2b - 1],
                        latitudePoints[r1b - 1],
                        rh4));

        // Only points inside the grid receive the 0.36 offset; points outside return 0 earlier.
        return ri + 0.36;
    }

    @Nonnull
    private static final double[] s_latitudePoints = CommunicationUtilities.createRange(121, 90.0, -1.5);
    @Nonnull
    private static final double[] s_longitudePoints = CommunicationUtilities.createRange(241, 0.0, 1.5);
}
