/*
 * Checks Ellipsoid with the WGS84 radii: conversion from cartographic to Cartesian coordinates and
 * the round trip back, the distances along a line to where it crosses the surface, and the lowest
 * point of a segment above the surface.
 */
package agi.foundation.geometry.shapes;

import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class EllipsoidTest {
    private static final double A = 6378137.0;
    private static final double B = 6356752.314245;
    /**
     * The x and y radii are equal and the z radius is smaller, giving a spheroid flattened at the
     * poles.
     */
    private static final Ellipsoid WGS84 = new Ellipsoid(new Cartesian(A, A, B));

    @Test
    public void cartographicRoundTripsWithinAMillimetre() {
        Cartesian pole = WGS84.cartographicToCartesian(new Cartographic(0.0, Math.PI / 2, 100.0));
        assertEquals(B + 100.0, pole.getZ(), 1e-6);
        assertEquals(A - 50.0, WGS84.cartographicToCartesian(new Cartographic(0.0, 0.0, -50.0)).getX(), 1e-6);
        // Each case is longitude and latitude in degrees, then height in metres. The cases include
        // negative heights, a point near the pole and one far above the surface.
        double[][] cases = { { 0, 0, 0 }, { 30, 45, 1000 }, { -120, -60, -5000 }, { 170, 89.9, 3.6e7 }, { -45, 10, 4e5 } };
        for (double[] c : cases) {
            Cartographic expected = new Cartographic(Math.toRadians(c[0]), Math.toRadians(c[1]), c[2]);
            Cartographic actual = WGS84.cartesianToCartographic(WGS84.cartographicToCartesian(expected));
            // For the 3.6e7 m case, the radius is about 4.24e7 m, so the angle tolerance is about
            // 2.4e-11 rad.
            double radius = A + c[2]; // an angle error times this is a position error
            assertEquals(expected.getLongitude(), actual.getLongitude(), 1e-3 / radius);
            assertEquals(expected.getLatitude(), actual.getLatitude(), 1e-3 / radius);
            assertEquals(expected.getHeight(), actual.getHeight(), 1e-3);
        }
    }

    @Test
    public void lineThroughTheCentreCrossesAtBothPoles() {
        Cartesian below = new Cartesian(0.0, 0.0, -2e7);
        // From z = -2e7 m heading up +z, the line reaches the south pole after 2e7 - B and the
        // north pole after 2e7 + B, in ascending order.
        assertArrayEquals(new double[] { 2e7 - B, 2e7 + B },
                WGS84.intersections(below, new Cartesian(0.0, 0.0, 1.0).normalize()), 1e-6);
        // A parallel line outside the ellipsoid misses it.
        assertEquals(0, WGS84.intersections(new Cartesian(A + 1.0, 0.0, 0.0), new Cartesian(0.0, 0.0, 1.0).normalize()).length);
    }

    @Test
    public void grazingAltitudeIsTheLowestPointOfTheSegment() {
        // A chord in the equatorial plane between two points at radius r, 10 deg either side of X: lowest at r cos 10 deg.
        double r = A + 5e5;
        double t = Math.toRadians(10.0);
        Cartographic lowest = WGS84.grazingAltitudeLocation(new Cartesian(r * Math.cos(t), -r * Math.sin(t), 0.0),
                new Cartesian(r * Math.cos(t), r * Math.sin(t), 0.0));
        // The lowest point is the chord's midpoint on the X axis. Its height is r cos 10 deg - A,
        // about 6773643 - 6378137, or roughly 395.5 km.
        assertEquals(r * Math.cos(t) - A, lowest.getHeight(), 1e-3);
        assertEquals(0.0, lowest.getLongitude(), 1e-9);
        assertEquals(0.0, lowest.getLatitude(), 1e-9);
        // A segment rising from its start: the start is the lowest point.
        assertEquals(1000.0, WGS84.grazingAltitudeLocation(new Cartesian(A + 1000.0, 0.0, 0.0),
                new Cartesian(A + 2e6, 1e5, 0.0)).getHeight(), 1e-6);
    }
}
