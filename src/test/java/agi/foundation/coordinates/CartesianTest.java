package agi.foundation.coordinates;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CartesianTest {
    @Test
    public void rotateExpressesTheVectorInTheRotatedAxesAndComposes() {
        double h = Math.sqrt(0.5);
        // sqrt(0.5) is cos 45 and sin 45 degrees, the half angle of a 90 degree turn, with the
        // scalar part first.
        UnitQuaternion quarterTurnAboutZ = new UnitQuaternion(h, 0.0, 0.0, h); // axes B = axes A turned +90 deg about Z
        // The X axis of A lies along -Y of B; the Y axis of A along +X of B; Z is unchanged.
        assertCartesian(0, -1, 0, new Cartesian(1, 0, 0).rotate(quarterTurnAboutZ));
        assertCartesian(1, 0, 0, new Cartesian(0, 1, 0).rotate(quarterTurnAboutZ));
        assertCartesian(0, 0, 2, new Cartesian(0, 0, 2).rotate(quarterTurnAboutZ));

        UnitQuaternion quarterTurnAboutX = new UnitQuaternion(h, h, 0.0, 0.0);
        Cartesian v = new Cartesian(1, 2, 3);
        Cartesian twice = v.rotate(quarterTurnAboutZ).rotate(quarterTurnAboutX);
        // About Z: (x, y, z) -> (y, -x, z) = (2, -1, 3); then about X: (x, y, z) -> (x, z, -y) = (2, 3, 1).
        assertCartesian(2, 3, 1, twice);
        // The product applies the left factor first, the same as rotating by each factor in turn.
        assertCartesian(2, 3, 1, v.rotate(quarterTurnAboutZ.multiply(quarterTurnAboutX)));
        // The conjugate undoes the combined turn, giving back v.
        assertCartesian(1, 2, 3, twice.rotate(quarterTurnAboutZ.multiply(quarterTurnAboutX).conjugate()));
    }

    private static void assertCartesian(double x, double y, double z, Cartesian actual) {
        // sqrt(0.5) squared is not exactly 0.5, hence the 1e-12 tolerance.
        assertEquals(x, actual.getX(), 1e-12);
        assertEquals(y, actual.getY(), 1e-12);
        assertEquals(z, actual.getZ(), 1e-12);
    }
}
