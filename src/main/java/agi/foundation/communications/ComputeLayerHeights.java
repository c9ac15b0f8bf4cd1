package agi.foundation.communications;

import agi.foundation.coordinates.Cartesian;

/**
 * A delegate that computes the heights of the layers a ray tracer passes through
 * (see {@link CommunicationUtilities#rayTrace}).
 */
public abstract class ComputeLayerHeights {
    /**
     * Creates the delegate.
     */
    public ComputeLayerHeights() {
    }

    /**
     * Computes the layer heights between two positions.
     * @param startPosition The start of the ray.
     * @param endPosition The end of the ray.
     * @param numberOfAreas The number of areas to compute.
     * @param centralBodyRadius The radius of the central body, in m.
     * @param lowestAltitude The altitude of the lowest layer, in m.
     */
    public abstract Iterable<Double> invoke(Cartesian startPosition, Cartesian endPosition, int numberOfAreas, double centralBodyRadius, double lowestAltitude);
}
