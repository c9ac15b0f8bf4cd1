/*
 * Checks geometric helpers of CommunicationUtilities against closed-form results for points in the
 * equatorial plane, where the ellipsoid's cross-section is a circle. earth() takes the Earth's
 * shape from the central-body context. equatorial() places points by longitude and by distance
 * from the centre. Each test compares one helper with its circle formula: the lowest point of a
 * line of sight, the elevation of the zenith, the distance a ray spends in each altitude layer,
 * and the path length below a maximum altitude.
 */
package agi.foundation.communications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import agi.foundation.EvaluatorGroup;
import agi.foundation.TestScenario;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.shapes.Ellipsoid;

import org.junit.Test;

/** All geometry lies in the equatorial plane, where the WGS 84 ellipsoid is a circle of radius A. */
public class CommunicationUtilitiesTest {
    private static final double A = 6378137.0;

    private static Ellipsoid earth() {
        return CentralBodiesFacet.getFromContext().getEarth().getShape();
    }

    private static Cartesian equatorial(double longitudeDegrees, double radius) {
        // The point has z = 0, so its height above the ellipsoid is radius - A.
        double longitude = Math.toRadians(longitudeDegrees);
        return new Cartesian(radius * Math.cos(longitude), radius * Math.sin(longitude), 0.0);
    }

    /** The line of sight dips to the foot of the perpendicular from the Earth's centre, between its ends. */
    @Test
    public void grazingLocationIsTheLowestPointOfTheLineOfSight() {
        Cartesian transmitter = equatorial(-10.0, A + 800.0e3);
        Cartesian receiver = equatorial(30.0, A + 300.0e3);
        Cartesian line = Cartesian.subtract(receiver, transmitter);
        // This is the parameter of the point on the line nearest the centre: t = -T·L / L·L
        // minimises |T + t L|.
        double t = -transmitter.dot(line) / line.dot(line);
        Cartesian foot = Cartesian.add(transmitter, Cartesian.multiply(line, t));

        CommunicationUtilities.GrazingLocationResult result = CommunicationUtilities.computeGrazingLocation(earth(),
                transmitter, receiver, line, Cartesian.subtract(transmitter, receiver));

        Cartographic grazing = result.getGrazingLocation();
        // The foot lies in the equatorial plane, so its height is its distance from the centre
        // less A, and its longitude is atan2(y, x).
        assertEquals(foot.getMagnitude() - A, grazing.getHeight(), 1e-3);
        assertEquals(Math.atan2(foot.getY(), foot.getX()), grazing.getLongitude(), 1e-9);
        assertEquals(0.0, grazing.getLatitude(), 1e-9);
        // The receiver, at 300 km, is lower than the transmitter at 800 km, so it is the low
        // position.
        assertFalse(result.getTransmitterIsLowPosition());
        assertEquals(receiver, result.getLowPosition());
        assertEquals(0.0, Cartesian.subtract(transmitter, result.getHighApparentPosition()).getMagnitude(), 1e-6);
    }

    @Test
    public void elevationOfTheZenithIsHalfPi() {
        double longitude = Math.toRadians(30.0);
        double latitude = Math.toRadians(40.0);
        // This is the ellipsoid normal at geodetic latitude 40 degrees and longitude 30 degrees.
        // Elevation is measured from the local horizontal, so this direction gives pi / 2.
        UnitCartesian zenith = new Cartesian(Math.cos(latitude) * Math.cos(longitude),
                Math.cos(latitude) * Math.sin(longitude), Math.sin(latitude)).normalize();
        assertEquals(Math.PI / 2.0,
                CommunicationUtilities.computeElevationAngle(new Cartographic(longitude, latitude, 100.0), zenith), 1e-12);
    }

    /** Range along the ray from start to where it leaves the circle of the given radius. */
    private static double exit(Cartesian start, UnitCartesian ray, double radius) {
        // Solves |start + s ray|^2 = radius^2 and takes the larger root, where the ray leaves the
        // circle. z is left out because start and ray both lie in the z = 0 plane.
        double along = start.getX() * ray.getX() + start.getY() * ray.getY();
        return -along + Math.sqrt(along * along - start.dot(start) + radius * radius);
    }

    /** A slant ray rising from 500 m to above 10 km: its pieces in the layers add up to its length. */
    @Test
    public void layerDistancesAddUpToThePathLength() {
        Cartesian start = equatorial(0.0, A + 500.0);
        Cartesian high = equatorial(0.5, A + 10.0e3);
        Cartesian path = Cartesian.subtract(high, start);
        double range = path.getMagnitude();
        UnitCartesian ray = path.normalize();
        // Boundaries at 0, 2, 5 and 20 km make three layers. The ray from 500 m to 10 km crosses 2
        // km and 5 km and ends inside the top layer.
        double[] altitudes = { 0.0, 2.0e3, 5.0e3, 20.0e3 };
        Ellipsoid[] layers = new Ellipsoid[altitudes.length];
        for (int i = 0; i < altitudes.length; ++i) {
            layers[i] = CommunicationUtilities.scaleEllipsoid(altitudes[i], earth());
        }
        double highHeight = earth().cartesianToCartographic(high).getHeight();

        double[] distances = CommunicationUtilities.computeDistancesThroughEllipsoidLayers(start, range, ray,
                highHeight, altitudes, layers, 500.0);

        double toTwo = exit(start, ray, A + 2.0e3);
        double toFive = exit(start, ray, A + 5.0e3);
        // The first layer runs from the start to the 2 km exit, the second from there to the 5 km
        // exit, and the third takes the rest of the range.
        assertArrayEquals(new double[] { toTwo, toFive - toTwo, range - toFive }, distances, 1e-6);
        assertEquals(range, distances[0] + distances[1] + distances[2], 1e-6);
    }

    /** Each evaluator passed under its own name: the satellite-to-ground path below H, as Beer-Lambert's model takes it. */
    @Test
    public void maximumAltitudeModelGivesThePathBelowTheMaximumAltitude() {
        double h = 22860.0;
        double e = Math.toRadians(30.0);
        // Ground sits at (A, 0, 0) with local up along x. Adding 3000 km at 30 degrees above the
        // horizon, in the x-y plane, puts the satellite at that elevation.
        TestScenario.Platform satellite = new TestScenario.Platform(new Cartesian(A + 3e6 * Math.sin(e), 3e6 * Math.cos(e), 0));
        TestScenario.Platform ground = new TestScenario.Platform(new Cartesian(A, 0, 0));
        TestScenario.Link link = new TestScenario.Link(satellite, ground);
        EvaluatorGroup group = new EvaluatorGroup();
        double[] distance = new double[1];
        assertTrue(CommunicationUtilities.maximumAltitudeModel(TestScenario.EPOCH, h,
                CommunicationUtilities.scaleEllipsoid(h, earth()), earth(),
                link.getOffsetToTransmissionTimeEvaluator(group),
                GeometryTransformer.observeVector(link.getTransmitterDisplacementRelativeToReceiver(),
                        TestScenario.earthFixed().getAxes(), group),
                GeometryTransformer.observePoint(satellite.getLocationPoint(), TestScenario.earthFixed(), group),
                GeometryTransformer.observeVector(link.getReceiverDisplacementRelativeToTransmitter(),
                        TestScenario.earthFixed().getAxes(), group),
                GeometryTransformer.observePoint(ground.getLocationPoint(), TestScenario.earthFixed(), group),
                distance));
        double s = A * Math.sin(e);
        // Solving |G + s u|^2 = (A + h)^2 with G · u = A sin e gives s = -A sin e + sqrt((A sin
        // e)^2 + (A + h)^2 - A^2), the path length from the ground up to altitude h.
        assertEquals(-s + Math.sqrt(s * s + (A + h) * (A + h) - A * A), distance[0], 1e-6);
    }
}
