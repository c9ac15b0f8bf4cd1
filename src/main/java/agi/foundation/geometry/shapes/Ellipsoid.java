package agi.foundation.geometry.shapes;

import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.UnitCartesian;

import javax.annotation.Nonnull;

/**
 * An ellipsoid centred at the origin with semiaxes along X, Y and Z. The geodetic conversions treat it as an
 * ellipsoid of revolution about Z, with the X semiaxis as the equatorial radius.
 */
public class Ellipsoid {
    private static final int MaximumIterations = 50;

    @Nonnull
    private final Cartesian m_semiaxisLengths;
    private final double m_equatorialRadius;
    private final double m_polarRadius;
    // First and second eccentricities squared.
    private final double m_eccentricitySquared;
    private final double m_secondEccentricitySquared;

    /**
     * Initializes a new instance.
     * @param semiaxisLengths The lengths of the semiaxes along X, Y and Z, in metres.
     */
    public Ellipsoid(@Nonnull Cartesian semiaxisLengths) {
        if (semiaxisLengths == null) {
            throw new ArgumentNullException("semiaxisLengths");
        }
        m_semiaxisLengths = semiaxisLengths;
        m_equatorialRadius = semiaxisLengths.getX();
        m_polarRadius = semiaxisLengths.getZ();
        double a2 = m_equatorialRadius * m_equatorialRadius;
        double b2 = m_polarRadius * m_polarRadius;
        m_eccentricitySquared = (a2 - b2) / a2;
        m_secondEccentricitySquared = (a2 - b2) / b2;
    }

    /**
     * Gets the lengths of the semiaxes along X, Y and Z, in metres.
     */
    @Nonnull
    public final Cartesian getSemiaxisLengths() {
        return m_semiaxisLengths;
    }

    /**
     * Gets the geodetic surface normal (the local vertical) at a position.
     * @param position The geodetic longitude and latitude (the height is not used).
     * @return The outward unit normal.
     */
    @Nonnull
    public static UnitCartesian surfaceNormal(@Nonnull Cartographic position) {
        double cosLatitude = Math.cos(position.getLatitude());
        return new Cartesian(cosLatitude * Math.cos(position.getLongitude()),
                             cosLatitude * Math.sin(position.getLongitude()),
                             Math.sin(position.getLatitude())).normalize();
    }

    /**
     * Converts a position to geodetic longitude, latitude and height above this ellipsoid.
     * @param position The position, in metres.
     * @return The geodetic position (rad, rad, m); the height is negative below the surface.
     */
    @Nonnull
    public final Cartographic cartesianToCartographic(@Nonnull Cartesian position) {
        double a = m_equatorialRadius;
        double b = m_polarRadius;
        double x = position.getX();
        double y = position.getY();
        double z = position.getZ();
        double rho = Math.sqrt(x * x + y * y);

        // Bowring's iteration on the reduced latitude beta.
        double beta = Math.atan2(a * z, b * rho);
        double latitude = Math.atan2(z, rho);
        for (int i = 0; i < MaximumIterations; ++i) {
            double sinBeta = Math.sin(beta);
            double cosBeta = Math.cos(beta);
            double next = Math.atan2(z + m_secondEccentricitySquared * b * sinBeta * sinBeta * sinBeta,
                                     rho - m_eccentricitySquared * a * cosBeta * cosBeta * cosBeta);
            boolean converged = Math.abs(next - latitude) <= 1e-15;
            latitude = next;
            if (converged) {
                break;
            }
            beta = Math.atan2(b * Math.sin(latitude), a * Math.cos(latitude));
        }

        double sinLatitude = Math.sin(latitude);
        double cosLatitude = Math.cos(latitude);
        double height = rho * cosLatitude + z * sinLatitude
                - a * Math.sqrt(1.0 - m_eccentricitySquared * sinLatitude * sinLatitude);
        return new Cartographic(Math.atan2(y, x), latitude, height);
    }

    /**
     * Converts a geodetic position to cartesian coordinates (the inverse of {@link #cartesianToCartographic}).
     * @param position The geodetic longitude, latitude (rad) and height (m).
     * @return The position, in metres.
     */
    @Nonnull
    public final Cartesian cartographicToCartesian(@Nonnull Cartographic position) {
        double sinLatitude = Math.sin(position.getLatitude());
        double cosLatitude = Math.cos(position.getLatitude());
        double primeVerticalRadius = m_equatorialRadius / Math.sqrt(1.0 - m_eccentricitySquared * sinLatitude * sinLatitude);
        double horizontal = (primeVerticalRadius + position.getHeight()) * cosLatitude;
        double polarRatio = m_polarRadius / m_equatorialRadius;
        return new Cartesian(horizontal * Math.cos(position.getLongitude()),
                             horizontal * Math.sin(position.getLongitude()),
                             (primeVerticalRadius * polarRatio * polarRatio + position.getHeight()) * sinLatitude);
    }

    /**
     * Finds the point of the segment from {@code initialPoint} to {@code finalPoint} with the lowest geodetic
     * height, that is the point closest to the surface, or the deepest one when the segment pierces the surface.
     * @param initialPoint One end of the segment.
     * @param finalPoint The other end of the segment.
     * @return The geodetic position of that point (negative height when the segment pierces the surface).
     */
    @Nonnull
    public final Cartographic grazingAltitudeLocation(@Nonnull Cartesian initialPoint, @Nonnull Cartesian finalPoint) {
        Cartesian segment = Cartesian.subtract(finalPoint, initialPoint);
        Cartographic initial = cartesianToCartographic(initialPoint);
        // The rate of change of the height along the segment is the surface normal dotted with the segment;
        // the height is convex along the segment, so the rate is zero at the lowest point.
        if (surfaceNormal(initial).dot(segment) >= 0.0) {
            return initial;
        }
        Cartographic end = cartesianToCartographic(finalPoint);
        if (surfaceNormal(end).dot(segment) <= 0.0) {
            return end;
        }
        double low = 0.0;
        double high = 1.0;
        Cartographic lowest = initial;
        for (int i = 0; i < 200; ++i) {
            double middle = 0.5 * (low + high);
            if (middle <= low || middle >= high) {
                break;
            }
            lowest = cartesianToCartographic(Cartesian.add(initialPoint, Cartesian.multiply(segment, middle)));
            if (surfaceNormal(lowest).dot(segment) < 0.0) {
                low = middle;
            } else {
                high = middle;
            }
        }
        return lowest;
    }

    /**
     * Finds where the line through {@code origin} along {@code direction} crosses the surface.
     * @param origin A point of the line.
     * @param direction The direction of the line.
     * @return The signed distances from {@code origin} to the crossings, ascending: two values, one when the line
     * is tangent, none when it misses.
     */
    @Nonnull
    public final double[] intersections(@Nonnull Cartesian origin, @Nonnull UnitCartesian direction) {
        double ox = origin.getX() / m_semiaxisLengths.getX();
        double oy = origin.getY() / m_semiaxisLengths.getY();
        double oz = origin.getZ() / m_semiaxisLengths.getZ();
        double dx = direction.getX() / m_semiaxisLengths.getX();
        double dy = direction.getY() / m_semiaxisLengths.getY();
        double dz = direction.getZ() / m_semiaxisLengths.getZ();

        // |o + s d|^2 = 1 in coordinates scaled to the unit sphere: a s^2 + b s + c = 0.
        double a = dx * dx + dy * dy + dz * dz;
        double b = 2.0 * (ox * dx + oy * dy + oz * dz);
        double c = ox * ox + oy * oy + oz * oz - 1.0;
        double discriminant = b * b - 4.0 * a * c;
        if (discriminant < 0.0) {
            return new double[0];
        }
        if (discriminant == 0.0) {
            return new double[] { -b / (2.0 * a) };
        }
        double q = -0.5 * (b + Math.copySign(Math.sqrt(discriminant), b));
        double first = q / a;
        double second = c / q;
        return first <= second ? new double[] { first, second } : new double[] { second, first };
    }
}
