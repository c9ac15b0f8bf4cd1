package agi.foundation.geometry;

/**
 * Provides the orientation of an object.
 */
public interface IOrientationAxesService {
    /**
     * Gets the axes that give the orientation of the object.
     */
    Axes getOrientationAxes();
}
