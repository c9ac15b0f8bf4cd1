package agi.foundation.communications.signalpropagation.data;

/**
 * The ITU-R P.837-5 map of Pr6, the probability of rain in an average year (%).
 */
public final class ITUP618_10Rain_P837_5_PR6 {
    private ITUP618_10Rain_P837_5_PR6() {
    }

    /** Grid [161][321]: row i is latitude 90 - 1.125 * i degrees, column j is longitude 1.125 * j degrees east. */
    public static final double[][] Table = TableResource.load("ESARAIN_PR6_v5.txt.gz", 161, 321);
}
