package agi.foundation.communications.signalpropagation.data;

/**
 * The ITU-R P.839-3 map of h0, the mean annual 0 degC isotherm height (km).
 */
public final class ITU_P839_3RainHeight {
    private ITU_P839_3RainHeight() {
    }

    /** Grid [121][241]: row i is latitude 90 - 1.5 * i degrees, column j is longitude 1.5 * j degrees east. */
    public static final double[][] Table = TableResource.load("P839-3_ESA0HEIGHT.txt.gz", 121, 241);
}
