package agi.foundation.communications;

import agi.foundation.Localization;
import agi.foundation.Trig;
import agi.foundation.TypeLiteral;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArrayHelper;
import agi.foundation.compatibility.ListHelper;
import agi.foundation.compatibility.Predicate;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.LinkDelayEvaluator;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.numericalmethods.QuadraticRealPolynomial;
import agi.foundation.time.JulianDate;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * Utilities methods for Communication related calculations.
 */
@Deprecated
@Internal
public final class CommunicationUtilities {
    /**
     * Prevents a default instance of the {@link CommunicationUtilities} class from being created.
     */
    private CommunicationUtilities() {
    }

    /**
     * Creates a new "scaled" ellipsoid from a central body sharp, by
     * adding a scalar to each dimension (x, y, z) of the semiaxis lengths.
     * @param addValue The scalar to add to the lengths of each dimension of the input ellipsoid.
     * @param nominalCentralBodyShape The central body shape to scale.
     * @return The new scaled central body {@link Ellipsoid}.
     */
    @Deprecated
    @Nonnull
    @Internal
    public static Ellipsoid scaleEllipsoid(double addValue, @Nonnull Ellipsoid nominalCentralBodyShape) {
        // The value is added, not multiplied. Semiaxes (10, 10, 8) with addValue 2 become (12, 12,
        // 10), so the axis ratios change, and a negative value shrinks every axis.
        Cartesian newSemiaxisLengths = new Cartesian(nominalCentralBodyShape.getSemiaxisLengths().getX() + addValue, nominalCentralBodyShape.getSemiaxisLengths().getY() + addValue, nominalCentralBodyShape.getSemiaxisLengths().getZ() + addValue);
        return new Ellipsoid(newSemiaxisLengths);
    }

    /**
     * Computes the elevation angle from the horizon, up.
     * @param cartographicPosition The position, shown in
     * a Cartographic system.
     * @param directionalVector The direction whose elevation is computed.
     * @return The elevation angle of the direction above the local horizon.
     */
    @Deprecated
    @Internal
    public static double computeElevationAngle(
            @Nonnull Cartographic cartographicPosition,
            @Nonnull UnitCartesian directionalVector) {
        // A direction along the surface normal gives π/2, a horizontal direction gives 0, and
        // straight down gives −π/2.
        return (Math.PI / 2.0 - Ellipsoid.surfaceNormal(cartographicPosition).angleBetween(directionalVector));
    }

    /**
     * Spherically ray traces between a start and end position, computing the locations on each of the specified, spherical, layers intersected by the spherical path.  Assumes a spherical central body and spherical layers.
     * @param startPosition The cartesian start position to trace.
     * @param endPosition The cartesian end position to trace.
     * @param numberOfareas For use with some layer heights algorithm. The number of areas to calculate.
     * @param lowestAltitude The altitude of the lowest layer, relative to the central body's surface.
     * @param centralBodyRadius The radius of the central body.
     * @param computeLayerHeights A function that computes layer heights between the start and end positions.
     * @param layerHeights Output parameter. Contains list of layer heights that are intersected by the ray. Heights are relative to the nominal intersection point (the apparent horizon).
     * @param layerDistances Output parameter. Contains list of distances on each layer intersected by the ray, starting from the segment of the ray from start to end that is closest to the central body.
     * @param layerPositions Output parameter. Contains list of positions on each layer intersected by the ray, starting from the position on the ray that is closest to the central body.
     */
    @Deprecated
    @Internal
    public static void rayTrace(
            @Nonnull Cartesian startPosition,
            @Nonnull Cartesian endPosition,
            int numberOfareas,
            double lowestAltitude,
            double centralBodyRadius,
            ComputeLayerHeights computeLayerHeights,
            @Nonnull ArrayList<Double> layerHeights,
            @Nonnull ArrayList<Double> layerDistances,
            @Nonnull ArrayList<Cartesian> layerPositions) {
        Cartesian startToEnd = Cartesian.subtract(endPosition, startPosition);
        double distanceSquared = startToEnd.getMagnitudeSquared();
        // This also keeps the division by distanceSquared in the closest-point formula away from
        // zero.
        if (distanceSquared <= 0.0) {
            // Start and end coincide; nothing to trace.
            return;
        }

        // Since end·d − start·d = |d|² > 0, the end's projection always exceeds the start's. The
        // signs therefore place the closest approach of the infinite line before the start (both
        // positive), after the end (both negative), or between them (signs differ or one is zero).
        double endPositionProjectedLength = endPosition.dot(startToEnd);
        double startPositionProjectedLength = startPosition.dot(startToEnd);

        if (endPositionProjectedLength > 0.0 && startPositionProjectedLength > 0.0) {
            // Start and end are both "after 0" relative to the start-end vector. There isn't a point-of-closest-approach in this orbit.
            if (startPosition.getMagnitude() >= centralBodyRadius + lowestAltitude) {
                // If the start position is above the terrain level, return. Otherwise, continue to the computeLayerData call below, which will include handling for the start and end points being in terrain.
                return;
            }

            // Start is closest to ellipsoid.
            UnitCartesian rayStartToEnd = startToEnd.normalize();
            // Get the altitudes.
            ListHelper.addRange(layerHeights, computeLayerHeights.invoke(startPosition, endPosition, numberOfareas, centralBodyRadius, lowestAltitude));

            // The capacity counts every entry in layerHeights, and computeLayerData walks the
            // whole list, so any heights the caller left in it are traced too.
            layerDistances.ensureCapacity(layerHeights.size());
            layerPositions.ensureCapacity(layerHeights.size());
            // The trace begins at the start position, the endpoint nearer the line's closest
            // approach, and steps outward along rayStartToEnd.
            computeLayerData(startPosition, lowestAltitude, rayStartToEnd, layerHeights, layerDistances, layerPositions);
        } else if (endPositionProjectedLength < 0.0 && startPositionProjectedLength < 0.0) {
            // Start and end are both "before 0" relative to the start-end vector. There isn't a point-of-closest-approach in this orbit.
            if (endPosition.getMagnitude() >= centralBodyRadius + lowestAltitude) {
                // If the end position is above the terrain level, return. Otherwise, continue to the computeLayerData call below, which will include handling for the start and end points being in terrain.
                return;
            }

            // End is closest to ellipsoid.
            UnitCartesian rayEndToStartUnit = startToEnd.invert().normalize();

            // Get the altitudes.
            ListHelper.addRange(layerHeights, computeLayerHeights.invoke(endPosition, startPosition, numberOfareas, centralBodyRadius, lowestAltitude));

            layerDistances.ensureCapacity(layerHeights.size());
            layerPositions.ensureCapacity(layerHeights.size());
            computeLayerData(endPosition, lowestAltitude, rayEndToStartUnit, layerHeights, layerDistances, layerPositions);
        } else {
            // Relative to the start-end vector, the start point and end point have opposite signs for the dot product of vector from 0 to them and the vector from start to end. There is a point-of-closest-approach in this orbit.
            Cartesian closestPoint = Cartesian.add(Cartesian.multiply(startToEnd, -(startPositionProjectedLength / distanceSquared)), startPosition);
            // closestPoint above is start − (start·d / |d|²)·d, the foot of the perpendicular from
            // the origin. For example, start (−5, 10, 0) and end (5, 10, 0) give d = (10, 0, 0),
            // start·d = −50 and |d|² = 100, so closestPoint = (0, 10, 0). If it lies at or above
            // centralBodyRadius + lowestAltitude, nothing is appended to the outputs.
            if (closestPoint.getMagnitude() < centralBodyRadius + lowestAltitude) {
                // The point of closest approach is on the ground, or intersecting the layer altitude.  Ray trace from the point of closest approach, to both the start and end points.
                {
                    UnitCartesian rayClosestToStart = Cartesian.subtract(startPosition, closestPoint).normalize();
                    // The start side is traced straight into the caller's lists. It has to come
                    // first, because computeLayerData reads layerDistances by index from zero.
                    ListHelper.addRange(layerHeights, computeLayerHeights.invoke(closestPoint, startPosition, numberOfareas, centralBodyRadius, lowestAltitude));

                    layerDistances.ensureCapacity(layerHeights.size());
                    layerPositions.ensureCapacity(layerHeights.size());

                    computeLayerData(closestPoint, lowestAltitude, rayClosestToStart, layerHeights, layerDistances, layerPositions);
                }

                {
                    UnitCartesian rayClosestToEnd = Cartesian.subtract(endPosition, closestPoint).normalize();

                    // Get the altitudes.
                    ArrayList<Double> endHeights = ListHelper.create(computeLayerHeights.invoke(closestPoint, endPosition, numberOfareas, centralBodyRadius, lowestAltitude));

                    // The end side uses fresh lists, since tracing it into the caller's lists
                    // would retrace the start-side heights and misread distances by index. They
                    // are appended below, so the outputs hold the start side and then the end
                    // side, each ordered outward from closestPoint.
                    ArrayList<Double> endDistances = new ArrayList<Double>(endHeights.size());
                    ArrayList<Cartesian> endPositionList = new ArrayList<Cartesian>(endHeights.size());

                    computeLayerData(closestPoint, lowestAltitude, rayClosestToEnd, endHeights, endDistances, endPositionList);

                    layerHeights.addAll(endHeights);
                    layerDistances.addAll(endDistances);
                    layerPositions.addAll(endPositionList);
                }
            }
        }
    }

    /**
     * Computes the data for each layer that needs to have data for rayTrace in spherical coordinates.
     * @param startPosition Where the trace is starting from.
     * @param startRelativeToLayerHeight Adjusts each height by adding an increasing number to account for relative height.
     * @param rayUnitVector The normalized direction of the trace.
     * @param nominallayerHeights A list of altitudes.
     * @param layerDistances Where the distances for each layer are kept.
     * @param layerPositions Where the positions for each layer are kept.
     */
    private static void computeLayerData(
            @Nonnull Cartesian startPosition,
            double startRelativeToLayerHeight,
            @Nonnull UnitCartesian rayUnitVector,
            @Nonnull ArrayList<Double> nominallayerHeights,
            @Nonnull ArrayList<Double> layerDistances,
            @Nonnull ArrayList<Cartesian> layerPositions) {
        for (int index = 0; index < nominallayerHeights.size(); ++index) {
            // The entry is recorded before the step at the end of the loop. So each position is
            // where this layer's segment begins, and the first one is the trace start rather than
            // a point on a layer.
            layerPositions.add(startPosition);
            // This layer's radius is startRelativeToLayerHeight plus the height. It is compared
            // directly with mag, the current point's distance from the origin.
            double currentRadius = startRelativeToLayerHeight + nominallayerHeights.get(index);
            // This is recomputed on every pass because startPosition moves to the last layer
            // crossing.
            double mag = startPosition.getMagnitude();

            // The expression reduces to acos of the cosine between the ray and the outward radial
            // direction. So this branch runs only when the ray points within 1e-6 rad of straight
            // away from the origin. If the cosine rounds past 1, or mag is zero, acos gives NaN,
            // the test is false and the quadratic branch runs instead.
            if (Math.abs(Math.PI - Math.acos(rayUnitVector.dot(startPosition) / mag) - Math.PI) < 1e-6) {
                // We are on the "top", so we want to solve only for the positive side. Everything is parallel, so we can do this with simple arithmetic.  Also avoids the problems with computing using a quadratic.
                double additionalDistance = currentRadius - mag;
                layerDistances.add(additionalDistance);
            } else {
                // We are off to the side, so solve a quadratic.
                QuadraticRealPolynomial quadratic = new QuadraticRealPolynomial(1.0, 2.0 * startPosition.dot(Cartesian.toCartesian(rayUnitVector)), mag * mag - currentRadius * currentRadius);
                // If realRoots returns an empty array, the index below is −1 and the call throws
                // ArrayIndexOutOfBoundsException.
                double[] roots = quadratic.realRoots();

                // There are always only two roots from the quadratic solve, and we want only the positive root.
                layerDistances.add(roots[roots.length - 1]);
            }

            // The distance appended just above is read back by position index, so layerDistances
            // must be empty on entry; otherwise this step would use an older entry. Each step
            // starts from the previous layer crossing, so the distances are per-layer increments,
            // not totals from the first start.
            startPosition = Cartesian.add(startPosition, UnitCartesian.multiply(rayUnitVector, layerDistances.get(index)));
        }
    }

    /**
     * Computes an array of layer heights that increases exponentially as the altitude increases.
     * @param startDataPoint The Cartesian position of one corner of the analysis volume.
     * @param endDataPoint The Cartesian position of one corner of the analysis volume.
     * @param amountOfareas Number of areas to calculate.
     * @param lowestAltitude The lowest altitude in the scenario.
     * @param centralBodyRadius The radius of the central body.
     * @return An array of heights, calculated as described above.
     */
    @Deprecated
    @Nonnull
    @Internal
    public static ArrayList<Double> computeExponentialLayerHeights(
            @Nonnull Cartesian startDataPoint,
            @Nonnull Cartesian endDataPoint,
            int amountOfareas,
            double lowestAltitude,
            double centralBodyRadius) {
        // Both bounds are altitudes above a sphere of centralBodyRadius, taken from the two
        // points' distances from the origin.
        double minRadius = startDataPoint.getMagnitude() - centralBodyRadius;
        double maxRadius = endDataPoint.getMagnitude() - centralBodyRadius;
        double deltaAltitude = 100.0e-3;
        double previousAltitude = 0.0;

        // A negative amountOfareas makes this constructor throw IllegalArgumentException, and zero
        // returns an empty list.
        ArrayList<Double> nominalAltitudeList = new ArrayList<Double>(amountOfareas);

        for (int index = 0; index < amountOfareas; ++index) {
            double sizeFactor = 0.01;
            // Each step is 0.1·e^(0.01·index), about 1% longer than the one before. The altitudes
            // run 0.1, 0.20101, 0.30303, and so on, with previousAltitude carrying the running
            // sum.
            double altitude = previousAltitude + deltaAltitude * Math.exp(index * sizeFactor);
            previousAltitude = altitude;

            // This test comes before the maxRadius test. So the first altitude above
            // lowestAltitude is appended unclamped and ends the list, even if it exceeds
            // maxRadius.
            if (altitude > lowestAltitude) {
                // Return the max value outside the computational volume. This way we do not have to spend time performing computations that will be ignored by the true viewshed environments.
                nominalAltitudeList.add(altitude);
                break;
            }

            // Here the value appended is maxRadius itself, so the last entry never overshoots the
            // end point's altitude.
            if (altitude >= maxRadius) {
                // Return the max value inside the computational volume. This allows us to perform viewshed computations up to and including the maximum altitude of the data points we were given.
                nominalAltitudeList.add(maxRadius);
                break;
            }

            // Altitudes at or below the start point's altitude are skipped but still advance the
            // sum. If the loop ends without a break and no altitude exceeded minRadius, the list
            // is empty.
            if (altitude > minRadius) { // Allow us to perform viewshed computations down to and containing the minimum altitude of the data points we were given.
                nominalAltitudeList.add(altitude);
            }
        }

        return nominalAltitudeList;
    }

    /**
     * Contains the grazing information that is computed by the {@link CommunicationUtilities#computeGrazingLocation(JulianDate, JulianDate, Ellipsoid, PointEvaluator, PointEvaluator, VectorEvaluator, VectorEvaluator)} function.
     *
     */
    @Deprecated
    @Internal
    public static final class GrazingLocationResult {
        /**
         * Initializes a new instance of the {@link CommunicationUtilities.GrazingLocationResult} class.
         * @param grazingLocation The computed grazing location.
         * @param transmitterPosition The transmitter's position at the time of signal departure.
         * @param transmitterPositionCartographic The transmitter's position at the time of signal departure, shown in
         * Cartography coordinates.
         * @param receiverPosition The receiver's position at the time of signal arrival.
         * @param receiverPositionCartographic The receiver's position at the time of signal arrival, shown in
         * Cartography coordinates.
         * @param receiverDisplacementRelativeToTransmitter The relative displacement of the receiver relative to the transmitter.
         * @param transmitterDisplacementRelativeToReceiver The relative displacement of the transmitter relative to the receiver.
         * @param transmitterApparentPosition The apparent position of the transmitter.
         * @param transmitterApparentPositionCartographic The apparent position of the transmitter, shown in
         * Cartography coordinates.
         * @param receiverApparentPosition The apparent position of the receiver.
         * @param receiverApparentPositionCartographic The cartographic equivalent of receiverApparentPosition.
         * @param transmitterIsLowPosition if set to {@code true} it indicates that the transmitter's altitude is lower than the receiver's altitude.
         */
        public GrazingLocationResult(
                @Nonnull final Cartographic grazingLocation,
                @Nonnull final Cartesian transmitterPosition,
                @Nonnull final Cartographic transmitterPositionCartographic,
                @Nonnull final Cartesian receiverPosition,
                @Nonnull final Cartographic receiverPositionCartographic,
                @Nonnull final Cartesian receiverDisplacementRelativeToTransmitter,
                @Nonnull final Cartesian transmitterDisplacementRelativeToReceiver,
                @Nonnull final Cartesian transmitterApparentPosition,
                @Nonnull final Cartographic transmitterApparentPositionCartographic,
                @Nonnull final Cartesian receiverApparentPosition,
                @Nonnull final Cartographic receiverApparentPositionCartographic,
                final boolean transmitterIsLowPosition) {
            this.m_grazingLocation = grazingLocation;
            this.m_transmitterPosition = transmitterPosition;
            this.m_transmitterPositionCartographic = transmitterPositionCartographic;
            this.m_receiverPosition = receiverPosition;
            this.m_receiverPositionCartographic = receiverPositionCartographic;
            this.m_receiverDisplacementRelativeToTransmitter = receiverDisplacementRelativeToTransmitter;
            this.m_transmitterDisplacementRelativeToReceiver = transmitterDisplacementRelativeToReceiver;
            this.m_transmitterApparentPosition = transmitterApparentPosition;
            this.m_transmitterApparentPositionCartographic = transmitterApparentPositionCartographic;
            this.m_receiverApparentPosition = receiverApparentPosition;
            this.m_receiverApparentPositionCartographic = receiverApparentPositionCartographic;
            this.m_transmitterIsLowPosition = transmitterIsLowPosition;
        }

        /**
         * Gets the computed grazing location.
         * @return The computed grazing location.
         */
        @Nonnull
        public final Cartographic getGrazingLocation() {
            return this.m_grazingLocation;
        }

        /**
         * Gets the lower Position.
         * @return The lower Position.
         */
        @Nonnull
        public final Cartesian getLowPosition() {
            // The low getters return actual positions and the high getters return apparent ones,
            // both chosen by m_transmitterIsLowPosition.
            return this.m_transmitterIsLowPosition ? this.m_transmitterPosition : this.m_receiverPosition;
        }

        /**
         * Gets the lower Position.
         * @return The lower Position.
         */
        @Nonnull
        public final Cartographic getLowPositionCartographic() {
            return this.m_transmitterIsLowPosition ? this.m_transmitterPositionCartographic : this.m_receiverPositionCartographic;
        }

        /**
         * Gets the higher apparent position.
         * @return The higher apparent position.
         */
        @Nonnull
        public final Cartesian getHighApparentPosition() {
            return this.m_transmitterIsLowPosition ? this.m_receiverApparentPosition : this.m_transmitterApparentPosition;
        }

        /**
         * Gets the higher apparent position.
         * @return The higher apparent position.
         */
        @Nonnull
        public final Cartographic getHighApparentPositionCartographic() {
            return this.m_transmitterIsLowPosition ? this.m_receiverApparentPositionCartographic : this.m_transmitterApparentPositionCartographic;
        }

        /**
         * Gets the apparent higher position displacement relative to the lower position.
         * @return The apparent higher position displacement relative to the lower position.
         */
        @Nonnull
        public final Cartesian getApparentHighPositionDisplacementRelativeToLowPosition() {
            // When the transmitter is low, this is the receiver's displacement from it, and the
            // reverse otherwise, matching getHighApparentPosition.
            return this.m_transmitterIsLowPosition ? this.m_receiverDisplacementRelativeToTransmitter : this.m_transmitterDisplacementRelativeToReceiver;
        }

        /**
         * Gets a value indicating whether the transmitter's altitude is lower than the receiver's altitude.
         * @return {@code true} if the transmitter's altitude is lower than the receiver's altitude; otherwise, {@code false}.
         */
        public final boolean getTransmitterIsLowPosition() {
            return this.m_transmitterIsLowPosition;
        }

        /**
         * Gets the transitter position.
         * @return The transitter position.
         */
        @Nonnull
        public final Cartesian getTransmitterPosition() {
            return this.m_transmitterPosition;
        }

        /**
         * Gets the transitter position, shown in Cartographic coordinates.
         * @return The transitter position, shown in Cartographic coordinates.
         */
        @Nonnull
        public final Cartographic getTransmitterPositionCartographic() {
            return this.m_transmitterPositionCartographic;
        }

        /**
         * Gets the receiver position.
         * @return The receiver position.
         */
        @Nonnull
        public final Cartesian getReceiverPosition() {
            return this.m_receiverPosition;
        }

        /**
         * Gets the receiver position, shown in Cartographic coordinates.
         * @return The receiver position, shown in Cartographic coordinates.
         */
        @Nonnull
        public final Cartographic getReceiverPositionCartographic() {
            return this.m_receiverPositionCartographic;
        }

        /**
         * Gets the relative displacement of the receiver relative to the transmitter.
         * @return The relative diplacement of the receiver relative to the transmitter.
         */
        @Nonnull
        public final Cartesian getReceiverDisplacementRelativeToTransmitter() {
            return this.m_receiverDisplacementRelativeToTransmitter;
        }

        /**
         * Gets the relative displacement of the transmitter relative to the receiver.
         * @return The relative diplacement of the transmitter relative to the receiver.
         */
        @Nonnull
        public final Cartesian getTransmitterDisplacementRelativeToReceiver() {
            return this.m_transmitterDisplacementRelativeToReceiver;
        }

        /**
         * Gets the estimated apparent position of the transmitter at the time of signal arrival.
         * @return The apparent transmitter position.
         */
        @Nonnull
        public final Cartesian getTransmitterApparentPosition() {
            return this.m_transmitterApparentPosition;
        }

        /**
         * Gets the estimated apparent position of the transmitter at the time of signal arrival, shown in Cartographic coordinates.
         * @return The apparent transmitter position, shown in Cartographic coordinates.
         */
        @Nonnull
        public final Cartographic getTransmitterApparentPositionCartographic() {
            return this.m_transmitterApparentPositionCartographic;
        }

        /**
         * Gets the estimated apparent position of the receiver at the time of signal departure.
         * @return The apparent receiver position.
         */
        @Nonnull
        public final Cartesian getReceiverApparentPosition() {
            return this.m_receiverApparentPosition;
        }

        /**
         * Gets the estimated apparent position of the receiver at the time of signal departure, shown in Cartographic coordinates.
         * @return The apparent receiver position, shown in Cartographic coordinates.
         */
        @Nonnull
        public final Cartographic getReceiverApparentPositionCartographic() {
            return this.m_receiverApparentPositionCartographic;
        }

        /**
         * The computed grazing location of the signal.
         */
        @Nonnull
        private Cartographic m_grazingLocation = new Cartographic();

        /**
         * The transmitter position.
         */
        @Nonnull
        private Cartesian m_transmitterPosition = new Cartesian();

        /**
         * The transmitter position, shown in Cartographic coordinates.
         */
        @Nonnull
        private Cartographic m_transmitterPositionCartographic = new Cartographic();

        /**
         * The receiver position.
         */
        @Nonnull
        private Cartesian m_receiverPosition = new Cartesian();

        /**
         * The receiver position, shown in Cartographic coordinates.
         */
        @Nonnull
        private Cartographic m_receiverPositionCartographic = new Cartographic();

        /**
         * The relative displacement of the receiver relative to the transmitter.
         */
        @Nonnull
        private Cartesian m_receiverDisplacementRelativeToTransmitter = new Cartesian();

        /**
         * The relative displacement of the transmitter relative to the receiver.
         */
        @Nonnull
        private Cartesian m_transmitterDisplacementRelativeToReceiver = new Cartesian();

        /**
         * The estimated apparent position of the transmitter at the time of signal arrival.
         */
        @Nonnull
        private Cartesian m_transmitterApparentPosition = new Cartesian();

        /**
         * The estimated apparent position of the transmitter at the time of signal departure, shown in Cartographic coordinates.
         */
        @Nonnull
        private Cartographic m_transmitterApparentPositionCartographic = new Cartographic();

        /**
         * The estimated apparent position of the receiver at the time of signal departure.
         */
        @Nonnull
        private Cartesian m_receiverApparentPosition = new Cartesian();

        /**
         * The estimated apparent position of the receiver at the time of signal departure, shown in Cartographic coordinates.
         */
        @Nonnull
        private Cartographic m_receiverApparentPositionCartographic = new Cartographic();

        /**
         * A value indicating whether the transmitter position is lower than the receiver position.
         */
        private boolean m_transmitterIsLowPosition;
    }

    /**
     * Computes the grazing location for the signal (Accounting for Relativistic effects).
     * <p/>If on the same side of the planet, then this function computes the location on the planet that grazes from the low position at the lowest intersection with the altitude to the apparent high position.
     * <p/>If one of the objects is on the other side of the planet relative to the apparent position of the other, then the grazing location for the object(s) on one side is at the outer ellipsoid and for the object(s) on the other side is computed from the apparent position of the object on the far side to infinity in the direction away from the intersection with the outer ellipsoid (opposite the central body). If un-occluded, this grazing location would be the same one computed by the case of them being on the same side of the planet.  If they are occluded, then it will result in a completely different grazing location.
     * <p/>Output parameters are also fully calculated and returned as part of the function.  See the {@link GrazingLocationResult} class for list of returned parameters that include information such as: transmitter and receiver apparent position and grazing location.
     * @param time The time at which the signal started (tt), and also the transitter position at the time of signal departure.
     * @param signalArrivalTime The time at which the signal indicated by signalVector arrives (tr).
     * @param centralBodyShape The nominal shape of the central body.
     * @param transmitterPositionEvaluator The function used to get the transmitter position.
     * @param receiverPositionEvaluator The function used to get the receiver position.
     * @param receiverDisplacementRelativeToTransmitterEvaluator The function used to determine the relative displacement of the receiver relative to the transmitter.
     * @param transmitterDisplacementRelativeToReceiverEvaluator The function used to determine the relative displacement of the transmitter relative to the receiver.
     * @return A {@link GrazingLocationResult} that contains the results of this method.
     */
    @Deprecated
    @Nonnull
    @Internal
    public static GrazingLocationResult computeGrazingLocation(
            @Nonnull JulianDate time,
            @Nonnull JulianDate signalArrivalTime,
            @Nonnull Ellipsoid centralBodyShape,
            @Nonnull PointEvaluator transmitterPositionEvaluator,
            @Nonnull PointEvaluator receiverPositionEvaluator,
            @Nonnull VectorEvaluator receiverDisplacementRelativeToTransmitterEvaluator,
            @Nonnull VectorEvaluator transmitterDisplacementRelativeToReceiverEvaluator) {
        if (transmitterPositionEvaluator == null) {
            throw new ArgumentNullException("transmitterPointEvaluator");
        }

        if (receiverPositionEvaluator == null) {
            throw new ArgumentNullException("receiverPointEvaluator");
        }

        if (receiverDisplacementRelativeToTransmitterEvaluator == null) {
            throw new ArgumentNullException("receiverDisplacementRelativeToTransmitterEvaluator");
        }

        if (transmitterDisplacementRelativeToReceiverEvaluator == null) {
            throw new ArgumentNullException("transmitterDisplacementRelativeToReceiverEvaluator");
        }

        // The transmitter position and receiverDisplacementRelativeToTransmitter are taken at
        // time. The receiver position and transmitterDisplacementRelativeToReceiver are taken at
        // signalArrivalTime. All four evaluators run before the overload null-checks
        // centralBodyShape.
        return CommunicationUtilities.computeGrazingLocation(
                centralBodyShape,
                transmitterPositionEvaluator.evaluate(time),
                receiverPositionEvaluator.evaluate(signalArrivalTime),
                receiverDisplacementRelativeToTransmitterEvaluator.evaluate(time),
                transmitterDisplacementRelativeToReceiverEvaluator.evaluate(signalArrivalTime));
    }

    /**
     * Computes the grazing location for the signal (Accounting for Relativistic effects).
     * <p/>If on the same side of the planet, then this function computes the location on the planet that grazes from the low position at the lowest intersection with the altitude to the apparent high position.
     * <p/>If one of the objects is on the other side of the planet relative to the apparent position of the other, then the grazing location for the object(s) on one side is at the outer ellipsoid and for the object(s) on the other side is computed from the apparent position of the object on the far side to infinity in the direction away from the intersection with the outer ellipsoid (opposite the central body). If un-occluded, this grazing location would be the same one computed by the case of them being on the same side of the planet.  If they are occluded, then it will result in a completely different grazing location.
     * <p/>Output parameters are also fully calculated and returned as part of the function.  See the {@link GrazingLocationResult} class for list of returned parameters that include information such as: transmitter and receiver apparent position and grazing location.
     * @param centralBodyShape The nominal shape of the central body.
     * @param transmitterPosition The transmitter position.
     * @param receiverPosition The receiver position.
     * @param receiverDisplacementRelativeToTransmitter The relative displacement of the receiver relative to the transmitter.
     * @param transmitterDisplacementRelativeToReceiver The relative displacement of the transmitter relative to the receiver.
     * @return A {@link GrazingLocationResult} that contains the results of this method.
     */
    @Deprecated
    @Nonnull
    @Internal
    public static GrazingLocationResult computeGrazingLocation(
            @Nonnull Ellipsoid centralBodyShape,
            @Nonnull Cartesian transmitterPosition,
            @Nonnull Cartesian receiverPosition,
            @Nonnull Cartesian receiverDisplacementRelativeToTransmitter,
            @Nonnull Cartesian transmitterDisplacementRelativeToReceiver) {
        if (centralBodyShape == null) {
            throw new ArgumentNullException("centralBodyShape");
        }

        Cartographic transmitterPositionCartographic = centralBodyShape.cartesianToCartographic(transmitterPosition);
        Cartographic receiverPositionCartographic = centralBodyShape.cartesianToCartographic(receiverPosition);

        // Set up the apparent positions.
        Cartesian apparentTransmitterPosition = Cartesian.add(receiverPosition, transmitterDisplacementRelativeToReceiver);
        // Each apparent position is the other end's actual position plus its displacement. It
        // equals the actual position exactly when that displacement is the plain difference of the
        // two positions.
        Cartographic apparentTransmitterPositionCartographic = centralBodyShape.cartesianToCartographic(apparentTransmitterPosition);

        Cartesian apparentReceiverPosition = Cartesian.add(transmitterPosition, receiverDisplacementRelativeToTransmitter);
        Cartographic apparentReceiverPositionCartographic = centralBodyShape.cartesianToCartographic(apparentReceiverPosition);

        Cartesian actualLowPosition;
        Cartesian apparentHighPosition;

        // Now actually calculate the grazing location.
        final boolean isTransmitterLowPosition = !(transmitterPositionCartographic.getHeight() > receiverPositionCartographic.getHeight());
        if (!isTransmitterLowPosition) {
            // Receiver is low position.
            actualLowPosition = receiverPosition;
            apparentHighPosition = apparentTransmitterPosition;
        } else {
            // Transmitter is low position.
            actualLowPosition = transmitterPosition;
            apparentHighPosition = apparentReceiverPosition;
        }

        // The grazing line always runs from the low end's actual position to the high end's
        // apparent position.
        Cartographic grazingLocationNoDelay = centralBodyShape.grazingAltitudeLocation(actualLowPosition, apparentHighPosition);
        return new GrazingLocationResult(
                grazingLocationNoDelay,
                transmitterPosition,
                transmitterPositionCartographic,
                receiverPosition,
                receiverPositionCartographic,
                receiverDisplacementRelativeToTransmitter,
                transmitterDisplacementRelativeToReceiver,
                apparentTransmitterPosition,
                apparentTransmitterPositionCartographic,
                apparentReceiverPosition,
                apparentReceiverPositionCartographic,
                isTransmitterLowPosition);
    }

    /**
     * Compute the bandwidth range overlap portion.
     * @param signal The signal containing bandwidth per signal.
     * @param lowerBandwidthFrequency The lower bandwidth frequency.
     * @param upperBandwidthFrequency The upper bandwidth frequency.
     * @return The portion of the bandwidth contributing to the signal (aka in range).
     */
    @Deprecated
    @Internal
    public static double computeBandwidthOverlapPortion(Signal signal, double lowerBandwidthFrequency, double upperBandwidthFrequency) {
        double contributingPortion = 0;
        double minFrequency = lowerBandwidthFrequency;
        double maxFrequency = upperBandwidthFrequency;
        double signalBandWidthMin = signal.getLowerBandwidthFrequency();
        double signalBandwidthMax = signal.getUpperBandwidthFrequency();

        // Ranges that only touch at an edge count as no overlap. The result is a width in the
        // frequency unit of the inputs, not a fraction.
        if (minFrequency >= signalBandwidthMax || maxFrequency <= signalBandWidthMin) { // case: below or above frequency
            contributingPortion = 0;
        } else if (signalBandWidthMin >= minFrequency && signalBandwidthMax <= maxFrequency) { // case: within
            contributingPortion = signalBandwidthMax - signalBandWidthMin;
        } else if (minFrequency >= signalBandWidthMin && maxFrequency <= signalBandwidthMax) { // case: total overlap
            contributingPortion = maxFrequency - minFrequency;
        } else {
            // This is reached only on partial overlap. For a signal from 10 to 20, a band from 15
            // to 30 gives 20 − 15 = 5, and a band from 5 to 12 gives 12 − 10 = 2.
            if (minFrequency < signalBandWidthMin) { // case: left half overlapping
                contributingPortion = maxFrequency - signalBandWidthMin;
            } else { // case right half overlapping
                contributingPortion = signalBandwidthMax - minFrequency;
            }
        }
        return contributingPortion;
    }

    /**
     * This overload passes throwaway one-element holders for the positions, so only the boolean
     * and distance[0] reach the caller.
     */
    @Deprecated
    @Internal
    public static boolean maximumAltitudeModel(
            @Nonnull JulianDate time,
            double maximumAltitude,
            Ellipsoid innerEllipsoid,
            Ellipsoid outerEllipsoid,
            LinkDelayEvaluator linkDelayEvaluator,
            VectorEvaluator transmitterDisplacementRelativeToReceiverEvaluator,
            PointEvaluator transmitterPositionEvaluator,
            VectorEvaluator receiverDisplacementRelativeToTransmitterEvaluator,
            PointEvaluator receiverPositionEvaluator,
            @Nonnull double[] distance) {
        Cartesian transmitterPosition = new Cartesian();
        Cartographic transmitterPositionCartographic = new Cartographic();
        Cartesian receiverPosition = new Cartesian();
        Cartographic receiverPositionCartographic = new Cartographic();
        return CommunicationUtilities.maximumAltitudeModel(time, maximumAltitude, innerEllipsoid, outerEllipsoid, linkDelayEvaluator, transmitterDisplacementRelativeToReceiverEvaluator, transmitterPositionEvaluator, receiverDisplacementRelativeToTransmitterEvaluator, receiverPositionEvaluator, new Cartesian[]{transmitterPosition}, new Cartographic[]{transmitterPositionCartographic}, new Cartesian[]{receiverPosition}, new Cartographic[]{receiverPositionCartographic}, distance);
    }

    /**
     * Computes the maximum altitude model for a link.
     * @param time The signal reception time.
     * @param maximumAltitude The maximum altitude.
     * @param innerEllipsoid The inner ellipsoid.
     * @param outerEllipsoid The outer ellipsoid.
     * @param linkDelayEvaluator The evaluator used to calculate the link delay.
     * @param transmitterDisplacementRelativeToReceiverEvaluator The evaluator used to calculate the relative displacement of the transmitter relative to the receiver.
     * @param transmitterPositionEvaluator The evaluator used to calculate the transmitter position.
     * @param receiverDisplacementRelativeToTransmitterEvaluator The evaluator used to calculate the relative displacement of the receiver relative to the transmitter.
     * @param receiverPositionEvaluator The evaluator used to calculate the receiver position.
     * @param transmitterPosition The computed transmitter position.
     * @param transmitterPositionCartographic The computed transmitter position, shown in Cartographic coordinates.
     * @param receiverPosition The computed receiver position.
     * @param receiverPositionCartographic The computed receiver position, shown in Cartographic coordinates.
     * @param distance The computed distance.
     * @return {@code true} if maximum altitude model minimum altitude threshold was hit; {@code false} otherwise.
     */
    @Deprecated
    @Internal
    public static boolean maximumAltitudeModel(
            @Nonnull JulianDate time,
            double maximumAltitude,
            Ellipsoid innerEllipsoid,
            Ellipsoid outerEllipsoid,
            LinkDelayEvaluator linkDelayEvaluator,
            VectorEvaluator transmitterDisplacementRelativeToReceiverEvaluator,
            PointEvaluator transmitterPositionEvaluator,
            VectorEvaluator receiverDisplacementRelativeToTransmitterEvaluator,
            PointEvaluator receiverPositionEvaluator,
            @Nonnull Cartesian[] transmitterPosition,
            @Nonnull Cartographic[] transmitterPositionCartographic,
            @Nonnull Cartesian[] receiverPosition,
            @Nonnull Cartographic[] receiverPositionCartographic,
            @Nonnull double[] distance) {
        // The transmitter side, its position and the receiver's displacement from it, is evaluated
        // at this shifted time, while the receiver side is evaluated at time.
        JulianDate transmissionTime = time.add(linkDelayEvaluator.evaluate(time));
        GrazingLocationResult grazingLocationResult = CommunicationUtilities.computeGrazingLocation(
                outerEllipsoid,
                transmitterPositionEvaluator.evaluate(transmissionTime),
                receiverPositionEvaluator.evaluate(time),
                receiverDisplacementRelativeToTransmitterEvaluator.evaluate(transmissionTime),
                transmitterDisplacementRelativeToReceiverEvaluator.evaluate(time));

        // Each output takes either the low end's actual position or the high end's apparent
        // position, so exactly one end is apparent. These holders are filled before the altitude
        // test below, so they are set even when false is returned.
        transmitterPosition[0] = grazingLocationResult.getTransmitterIsLowPosition() ? grazingLocationResult.getLowPosition() : grazingLocationResult.getHighApparentPosition();
        transmitterPositionCartographic[0] = grazingLocationResult.getTransmitterIsLowPosition() ? grazingLocationResult.getLowPositionCartographic() : grazingLocationResult.getHighApparentPositionCartographic();
        receiverPosition[0] = grazingLocationResult.getTransmitterIsLowPosition() ? grazingLocationResult.getHighApparentPosition() : grazingLocationResult.getLowPosition();
        receiverPositionCartographic[0] = grazingLocationResult.getTransmitterIsLowPosition() ? grazingLocationResult.getHighApparentPositionCartographic() : grazingLocationResult.getLowPositionCartographic();
        // This stays 0.0 whenever the method returns false.
        distance[0] = 0.0;

        // The analysis volume is a section of a spherical shell, defined by two ellipsoids, the inner and outer central body shapes. The tp link (path from transmitter to receiver) is either passing through it or missing it.
        // If the link is missing the analysis volume due to minimum altitude of the atmosphere, it does not count towards the analysis. Basically, if the height of the link the closest point on the ellipsoid intersected by the link from 0,0,0 is below the maximumAltitude, then it doesn't count.
        double grazingAltitude = grazingLocationResult.getGrazingLocation().getHeight();
        // The test is written as a negation so that a NaN grazing height also returns false.
        if (!(grazingAltitude <= maximumAltitude)) {
            return false;
        }

        if (transmitterPositionCartographic[0].getHeight() > maximumAltitude || receiverPositionCartographic[0].getHeight() > maximumAltitude) {
            // One or more endpoints must be clipped.
            UnitCartesian rayUnitVector = Cartesian.subtract(receiverPosition[0], transmitterPosition[0]).normalize();

            // Intersection distances are measured along rayUnitVector from the transmitter. With
            // fewer than two intersections nothing is clipped, and the full separation of the
            // endpoints is returned.
            double[] intersections = innerEllipsoid.intersections(transmitterPosition[0], rayUnitVector);
            if (intersections.length > 1) {
                // An end exactly at maximumAltitude passes none of these strict tests. So when it
                // is paired with an end above maximumAltitude, neither end is clipped.
                if (transmitterPositionCartographic[0].getHeight() > maximumAltitude && receiverPositionCartographic[0].getHeight() > maximumAltitude) {
                    // Both ends are clipped.
                    Cartesian tempNewTransmit = UnitCartesian.multiply(rayUnitVector, intersections[0]);

                    // There must be at least one intersection, thus, it is safe to use index 1 for innerShapeIntersections from earlier. If there were two intersections, at index 0 is the closer intersection. Basically, if we've intersected the outer ellipsoid and the inner ellipsoid, the two intersections (entrance and exit) are the near and far endpoints along the ray from the endpoint.
                    receiverPosition[0] = Cartesian.add(UnitCartesian.multiply(rayUnitVector, intersections[1]), transmitterPosition[0]);
                    receiverPositionCartographic[0] = outerEllipsoid.cartesianToCartographic(receiverPosition[0]);

                    // The transmitter is overwritten only after the receiver was placed, because
                    // both intersection distances are measured from the original transmitter.
                    transmitterPosition[0] = Cartesian.add(tempNewTransmit, transmitterPosition[0]);
                    transmitterPositionCartographic[0] = outerEllipsoid.cartesianToCartographic(transmitterPosition[0]);
                } else if (transmitterPositionCartographic[0].getHeight() > maximumAltitude && receiverPositionCartographic[0].getHeight() < maximumAltitude) {
                    // Transmitter is clipped.
                    transmitterPosition[0] = Cartesian.add(UnitCartesian.multiply(rayUnitVector, intersections[0]), transmitterPosition[0]);
                    transmitterPositionCartographic[0] = outerEllipsoid.cartesianToCartographic(transmitterPosition[0]);
                } else if (transmitterPositionCartographic[0].getHeight() < maximumAltitude && receiverPositionCartographic[0].getHeight() > maximumAltitude) {
                    // Receiver is clipped.
                    receiverPosition[0] = Cartesian.add(UnitCartesian.multiply(rayUnitVector, intersections[1]), transmitterPosition[0]);
                    receiverPositionCartographic[0] = outerEllipsoid.cartesianToCartographic(receiverPosition[0]);
                }
            }
        }

        // Determines the maximum distance of the data point path through the volume.
        distance[0] = Cartesian.subtract(transmitterPosition[0], receiverPosition[0]).getMagnitude();
        // distance[0] holds the straight-line length between the endpoints, clipped or not.
        return true;
    }

    /**
     * Computes the distances on each ellipsoid layer, given the start and end positions in and not in the layers.
     * @param startPosition The start position.
     * @param rangeToHighPoint The range from the start to high position.
     * @param rayUnitVector The ray vector.
     * @param highPointHeight The altitude of the high position.
     * @param layerAltitudes The array of layers altitudes.
     * @param layerEllipsoids The array of layers ellipsoids.
     * @param grazingHeight The height of the grazing location.
     * @return The computed distance on each layer.
     */
    @Deprecated
    @Nonnull
    @Internal
    public static double[] computeDistancesThroughEllipsoidLayers(
            @Nonnull Cartesian startPosition,
            double rangeToHighPoint,
            @Nonnull UnitCartesian rayUnitVector,
            double highPointHeight,
            @Nonnull double[] layerAltitudes,
            @Nonnull Ellipsoid[] layerEllipsoids,
            double grazingHeight) {
        if (layerAltitudes.length < 2) {
            throw new ArgumentException(Localization.getLayerAltitudesListLengthGreaterThanOne(), "layerAltitudes");
        }

        if (rangeToHighPoint <= 0) {
            throw new ArgumentException(Localization.getRangeMustBeGreaterThanZero(), "rangeToHighPoint");
        }

        // There is one entry per gap between altitudes, and entries never reached remain 0.0.
        double[] layerDistances = new double[layerAltitudes.length - 1];
        // This guard ensures both searches below find a match, since the last altitude exceeds
        // grazingHeight and the first is below highPointHeight. Otherwise the zero-filled array is
        // returned.
        if (grazingHeight < layerAltitudes[layerAltitudes.length - 1] && highPointHeight > layerAltitudes[0]) {
            // Have something to add up; compute individual layer values.
            int firstLayerInRangeIndex = ArrayHelper.findIndex(layerAltitudes, new Predicate<Double>() {
                @Override
                public boolean invoke(Double itemAltitude) {
                    return itemAltitude > grazingHeight;
                }
            });

            int lastLayerInRangeIndex = ArrayHelper.findLastIndex(layerAltitudes, new Predicate<Double>() {
                @Override
                public boolean invoke(Double itemAltitude) {
                    return itemAltitude < highPointHeight;
                }
            });

            // This extends the range by one index, so the segment that contains the high point is
            // counted.
            if (lastLayerInRangeIndex < layerAltitudes.length - 1) {
                lastLayerInRangeIndex++;
            }

            // For example, altitudes {0, 10, 20, 30} with grazingHeight 5 and highPointHeight 25
            // give first = 1 and last = 2, bumped to 3. That makes layerCnt = 3, and entries 0 to
            // 2 are written. With grazingHeight −1, first = 0 and layerCnt = 4, but the first pass
            // only seeds previousLayerFarIntersection.
            int layerCnt = (lastLayerInRangeIndex - firstLayerInRangeIndex) + 1;
            int layerDistanceIndex = 0;

            // Distances are computed between layer altitudes to make for easier binning; the first node is always at 0.0.
            if (firstLayerInRangeIndex > 0) {
                // The distance to the layer above the one that the grazing line of sight intersects.
                layerDistanceIndex = firstLayerInRangeIndex - 1;
            }

            // Return the distance from the high position to the near intersection point on each layer in the following nodes (one fewer distance than nodes).
            double previousLayerFarIntersection = 0.0;
            for (int layerIndex = 0; layerIndex < layerCnt; ++layerIndex) {
                // This stays 0.0 when the ray misses the layer or the layer's exit lies behind
                // startPosition.
                double farIntersection = 0.0;

                // layerEllipsoids[i] pairs with layerAltitudes[i]. The index reaches
                // lastLayerInRangeIndex, so the array needs at least lastLayerInRangeIndex + 1
                // entries.
                double[] layerEllipsoidIntersections = layerEllipsoids[layerIndex + firstLayerInRangeIndex].intersections(startPosition, rayUnitVector);
                if (layerEllipsoidIntersections.length > 1 && layerEllipsoidIntersections[1] > 0.0) {
                    if (layerEllipsoidIntersections[0] > 0.0) {
                        // Both intersection points (entry and exit) are on the forward side of the transmitter.
                        farIntersection = layerEllipsoidIntersections[1] - layerEllipsoidIntersections[0];
                    } else {
                        // Only the exit intersection is on the forward side of the transmitter.
                        if (layerEllipsoidIntersections[1] > rangeToHighPoint) {
                            // The layer both intersection points are farther along the ray than the range to the high altitude, so we have a nominal distance to the far intersection point (which doesn't really exist, so we'll set it to the range to the high altitude).
                            farIntersection = rangeToHighPoint;
                        } else {
                            // The exit intersection is before the range to high.
                            farIntersection = layerEllipsoidIntersections[1];
                        }
                    }
                }

                // This is skipped only for the first layer when it is index 0, because there is no
                // lower layer to take a difference against. The highest index written is
                // lastLayerInRangeIndex − 1, which stays within the array.
                if (layerIndex != 0 || firstLayerInRangeIndex != 0) {
                    // Each entry is the change in far-intersection distance between consecutive
                    // layers.
                    layerDistances[layerDistanceIndex] = farIntersection - previousLayerFarIntersection;
                    layerDistanceIndex++;
                }

                previousLayerFarIntersection = farIntersection;
            }
        }

        // There's either nothing to add for a low payload or the high payload is not in an environment.
        return layerDistances;
    }

    /**
     * Computes the polarization tau angle from the location on the ground where the transfer signal intersects to polarization coordinate convention.
     * @param signal The signal to get the polarization data.
     * @param txAttitude The transfer Attitude.
     * @param groundLocation The location on the ground to invoke signal intersection.
     * @param defaultTauAngle The default value if no valid polarization type is provided.
     * @return The angle.
     */
    @Deprecated
    @Internal
    public static double computeTauAngle(
            @Nonnull Signal signal,
            @Nonnull UnitQuaternion txAttitude,
            @Nonnull Cartographic groundLocation,
            double defaultTauAngle) {
        // Get The Signal Polarization
        Polarization polarization = signal.getDataByType(new TypeLiteral<Polarization>() {
        });

        // Default Value For No Polarization
        if (polarization == null) {
            return defaultTauAngle;
        } else if (!(polarization instanceof LinearPolarization)
                && !(polarization instanceof EllipticalPolarization)) {
            // Any other polarization type gets a fixed 45 degrees. defaultTauAngle applies only
            // when the signal has no polarization.
            return FortyFiveDegreesInRadians;
        }

        // The reference axis is tilted first and then rotated by txAttitude.
        Cartesian electricFieldReferenceAxis = Polarization.getRotatedReferenceAxis(polarization.getReferenceAxis(), polarization.getTiltAngle());
        Cartesian polarizationTransmitAxis = electricFieldReferenceAxis.rotate(txAttitude);
        // |π/2 − angle to the surface normal| is the angle between the transmit axis and the local
        // horizontal plane, in [0, π/2]. An axis along the normal gives π/2 and a horizontal axis
        // gives 0.
        return Math.abs(Math.PI / 2.0 - Ellipsoid.surfaceNormal(groundLocation).angleBetween(polarizationTransmitAxis.normalize()));
    }

    /**
     * Tolerance used when comparing frequencies.
     */
    @Deprecated
    @Internal
    public static final double FrequencyEqualityTolerance = 1e-11;

    /**
     * Compares whether two frequencies are within EqualityTolerance.
     * @param frequency1 Frequency1.
     * @param frequency2 Frequency2.
     * @return True if equal, else false.
     */
    @Deprecated
    @Internal
    public static boolean equalFrequency(final double frequency1, final double frequency2) {
        // The tolerance is absolute, and a difference of exactly 1e-11 is not equal. Near 1e10,
        // adjacent doubles are about 1.9e-6 apart, so large frequencies compare as exact equality.
        return Math.abs(frequency1 - frequency2) < FrequencyEqualityTolerance;
    }

    /**
     * Overloaded compare function with default tolerance value.
     * @param first The first double to compare.
     * @param second The second double to compare.
     * @return value that indicates whether the first parameter double is the same as the second double.
     */
    @Deprecated
    @Internal
    public static boolean areEqual(final double first, final double second) {
        return CommunicationUtilities.areEqual(first, second, 1e-12);
    }

    /**
     * Overloaded compare function with provided tolerance value.
     * @param first The first double to compare.
     * @param second The second double to compare.
     * @param tolerance The tolerance value.
     * @return True if equal, false otherwise.
     */
    @Deprecated
    @Internal
    public static boolean areEqual(final double first, final double second, final double tolerance) {
        // A NaN on either side makes this false. notEqual then returns true, and the greater and
        // less variants return false.
        return Math.abs(first - second) < tolerance;
    }

    /**
     * Overloaded compare function with default tolerance value.
     * @param first The first double to compare.
     * @param second The second double to compare.
     * @return value that indicates whether the first parameter double is greater than or equal to the second double.
     */
    @Deprecated
    @Internal
    public static boolean greaterThanOrEqual(final double first, final double second) {
        return CommunicationUtilities.greaterThanOrEqual(first, second, 1e-12);
    }

    /**
     * Overloaded compare function with provided tolerance value.
     * @param first The first double to compare.
     * @param second The second double to compare.
     * @param tolerance The tolerance value.
     * @return A value that indicates whether the first parameter double is greater than or equal to the second double.
     */
    @Deprecated
    @Internal
    public static boolean greaterThanOrEqual(final double first, final double second, final double tolerance) {
        // With the default 1e-12, first = 1.0 and second = 1.0 + 5e-13 give true even though first
        // is smaller.
        return CommunicationUtilities.areEqual(first, second, tolerance) || first > second;
    }

    /**
     * Overloaded compare function with default tolerance value.
     * @param first The first double to compare.
     * @param second The second double to compare.
     * @return value that indicates whether the first parameter double is less than or equal to the second double.
     */
    @Deprecated
    @Internal
    public static boolean lessThanOrEqual(final double first, final double second) {
        return CommunicationUtilities.lessThanOrEqual(first, second, 1e-12);
    }

    /**
     * Overloaded compare function with provided tolerance value.
     * @param first The first double to compare.
     * @param second The second double to compare.
     * @param tolerance The tolerance value.
     * @return A value that indicates whether the first parameter double is less than or equal to the second double.
     */
    @Deprecated
    @Internal
    public static boolean lessThanOrEqual(final double first, final double second, final double tolerance) {
        return CommunicationUtilities.areEqual(first, second, tolerance) || first < second;
    }

    /**
     * Checks to see if two doubles are not with in the provided tolerance.
     * @param first The first double to compare.
     * @param second The second double to compare.
     * @param tolerance The tolerance value.
     * @return True if the first value differs from the second value by at least the provided tolerance value, otherwise false.
     */
    @Deprecated
    @Internal
    public static boolean notEqual(final double first, final double second, final double tolerance) {
        // This is true when the difference equals or exceeds tolerance.
        return !CommunicationUtilities.areEqual(first, second, tolerance);
    }

    /**
     * Checks to see if two doubles are not with in the default tolerance.
     * @param first The first double to compare.
     * @param second The second double to compare.
     * @return True if the first value differs from the second value by at least the default tolerance value, otherwise false.
     */
    @Deprecated
    @Internal
    public static boolean notEqual(final double first, final double second) {
        return !CommunicationUtilities.areEqual(first, second);
    }

    /**
     * Creates an array of doubles with the provided range.
     * @param numberOfElements The number of elements to create.
     * @param startValue The starting value of each element.
     * @param incrementBetweenValues The increment between each element.
     * @return An array of doubles with the provide range.
     */
    @Deprecated
    @Nonnull
    @Internal
    public static double[] createRange(int numberOfElements, double startValue, double incrementBetweenValues) {
        // A negative count throws NegativeArraySizeException, and zero gives an empty array.
        double[] result = new double[numberOfElements];
        double value = startValue;
        for (int i = 0; i < numberOfElements; ++i) {
            result[i] = value;
            // Values accumulate by repeated addition, so rounding error builds up. A start of 0.0
            // with step 0.1 gives 0.9999999999999999 at index 10 rather than 1.0.
            value += incrementBetweenValues;
        }

        return result;
    }

    /**
     * Helper method to convert meters/second to millimeters/hour for rain fade.
     * @param rainRate A double representing the rain rate in meters per second.
     * @return A double representing the rain rate in millimeters per hour.
     */
    @Deprecated
    @Internal
    public static double convertMetersPerSecondToMillimetersPerHour(double rainRate) {
        // 1000 mm per metre times 3600 s per hour, so 1e-6 m/s becomes 3.6 mm/h.
        return rainRate * 3600000;
    }

    /**
     * Helper method to convert hertz to megahertz.
     * @param hz A double representing the frequency in Hertz.
     * @return A double representing the frequency in Megahertz.
     */
    @Deprecated
    @Internal
    public static double convertHertzToMegahertz(double hz) {
        // For example, 2.4e9 Hz becomes 2400 MHz.
        return hz * 0.000001;
    }

    /**
     * Helper method to convert hertz to gigahertz.
     * @param hz A double representing the frequency in Hertz.
     * @return A double representing the frequency in Gigahertz.
     */
    @Deprecated
    @Internal
    public static double convertHertzToGigahertz(double hz) {
        // For example, 2.4e9 Hz becomes 2.4 GHz.
        return hz * 0.000000001;
    }

    /**
     * Defines 4 degrees in radians.
     */
    @Deprecated
    @Internal
    public static final double FourDegreesInRadians = Trig.degreesToRadians(4.0);

    /**
     * Defines 5 degrees in radians.
     */
    @Deprecated
    @Internal
    public static final double FiveDegreesInRadians = Trig.degreesToRadians(5.0);

    /**
     * Defines 22 degrees in radians.
     */
    @Deprecated
    @Internal
    public static final double TwentyTwoDegreesInRadians = Trig.degreesToRadians(22.0);

    /**
     * Defines 25 degrees in radians.
     */
    @Deprecated
    @Internal
    public static final double TwentyFiveDegreesInRadians = Trig.degreesToRadians(25.0);

    /**
     * Defines 45 degrees in radians.
     */
    @Deprecated
    @Internal
    public static final double FortyFiveDegreesInRadians = Trig.degreesToRadians(45.0);

    /**
     * Defines 60 degrees in radians.
     */
    @Deprecated
    @Internal
    public static final double SixtyDegreesInRadians = Trig.degreesToRadians(60.0);

    /**
     * Defines the square of the PI constant.
     */
    @Deprecated
    @Internal
    public static final double PiSquared = 9.869604401089358;

    /**
     * Defines the square of half of the PI constant.
     */
    @Deprecated
    @Internal
    public static final double HalfPiSquared = 2.4674011002723395;
}
