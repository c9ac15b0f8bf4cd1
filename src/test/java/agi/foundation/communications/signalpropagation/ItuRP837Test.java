package agi.foundation.communications.signalpropagation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** ITU-R P.837-5 rain rate on the shipped grid. */
public class ItuRP837Test {
    @Test
    public void rainRateExceededFor001PercentAtReferenceSite() {
        // P.837-5 R_0.01 for 51.5 N, 0.14 W (359.86 E).
        assertEquals(30.875, ItuRP837.getRainRate(51.5, 359.86, 0.01), 1e-3);
    }
}
