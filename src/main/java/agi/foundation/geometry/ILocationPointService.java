package agi.foundation.geometry;

/**
 * Provides the location of an object.
 */
public interface ILocationPointService {
    /**
     * Gets the point that gives the location of the object.
     */
    Point getLocationPoint();
}
