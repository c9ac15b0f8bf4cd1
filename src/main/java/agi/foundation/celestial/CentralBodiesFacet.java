package agi.foundation.celestial;

/**
 * The central bodies of the calculation context.
 */
public final class CentralBodiesFacet {
    private static final CentralBodiesFacet s_facet = new CentralBodiesFacet();

    private final EarthCentralBody m_earth = new EarthCentralBody();

    private CentralBodiesFacet() {
    }

    /**
     * Gets the facet of the current calculation context (there is one context).
     */
    public static CentralBodiesFacet getFromContext() {
        return s_facet;
    }

    /**
     * Gets the Earth; always the same instance.
     */
    public final EarthCentralBody getEarth() {
        return m_earth;
    }
}
