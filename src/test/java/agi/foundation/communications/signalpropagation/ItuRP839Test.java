package agi.foundation.communications.signalpropagation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** ITU-R P.839-3 rain height on the shipped grid. */
public class ItuRP839Test {
    /**
     * Latitude and longitude in degrees; the height comes back in km.
     */
    @Test
    public void rainHeightAtReferenceSite() {
        // ITU-R validation value for 3.133 N, 101.7 E: h_R = h_0 + 0.36 km.
        assertEquals(4.9579744, ItuRP839.getRainHeight(3.133, 101.7), 1e-6);
    }
}
