package agi.foundation.communications.signalpropagation.data;

/**
 * The ITU-R P.837-5 map of beta, the ratio of convective to total rainfall.
 */
public final class ITUP618_10Rain_P837_5_BETA {
    private ITUP618_10Rain_P837_5_BETA() {
    }

    /** Grid [161][321]: row i is latitude 90 - 1.125 * i degrees, column j is longitude 1.125 * j degrees east. */
    public static final double[][] Table = TableResource.load("ESARAIN_BETA_v5.txt.gz", 161, 321);
}
