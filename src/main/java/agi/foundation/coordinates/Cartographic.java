package agi.foundation.coordinates;

/** An immutable geodetic position: longitude and latitude in radians, height in meters. */
public final class Cartographic {
    /** Initializes the position (0, 0, 0). */
    public Cartographic() {
        this(0.0, 0.0, 0.0);
    }

    /**
     * Initializes the position.
     * @param longitude The longitude in radians.
     * @param latitude The latitude in radians.
     * @param height The height above the ellipsoid in meters.
     */
    public Cartographic(double longitude, double latitude, double height) {
        m_longitude = longitude;
        m_latitude = latitude;
        m_height = height;
    }

    /** Gets the longitude in radians. */
    public double getLongitude() {
        return m_longitude;
    }

    /** Gets the latitude in radians. */
    public double getLatitude() {
        return m_latitude;
    }

    /** Gets the height above the ellipsoid in meters. */
    public double getHeight() {
        return m_height;
    }

    private final double m_longitude;
    private final double m_latitude;
    private final double m_height;
}
