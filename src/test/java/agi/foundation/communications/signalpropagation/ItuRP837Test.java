package agi.foundation.communications.signalpropagation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** ITU-R P.837-5 rain rate on the shipped grid. */
public class ItuRP837Test {
    /**
     * Longitude is in degrees east from 0 to 360, so 0.14 W is 359.86; the probability is given in
     * percent.
     */
    @Test
    public void rainRateExceededFor001PercentAtReferenceSite() {
        // P.837-5 R_0.01 for 51.5 N, 0.14 W (359.86 E).
        assertEquals(30.875, ItuRP837.getRainRate(51.5, 359.86, 0.01), 1e-3);
    }

    /**
     * A percentage above the site's probability of rain gives zero rate, not an extrapolated one.
     */
    @Test
    public void rainRateIsZeroAboveTheProbabilityOfRainAndWhereItNeverRains() {
        // London's probability of rain P0 is below 5 %.
        assertEquals(0.0, ItuRP837.getRainRate(51.5, 359.86, 5.0), 0.0);
        // Pr6 is zero on the grid around 74.8 S, 93.9 E.
        assertEquals(0.0, ItuRP837.getRainRate(-74.8, 93.9, 0.01), 0.0);
    }
}
