/*
 * Applies a rain attenuation loss to each signal in a collection for a link between a transmitter
 * and a receiver. propagate shifts the reception time back by the link delay to get the
 * transmission time, then finds the grazing location of the path. If that location lies below the
 * rain layer, it works out the slant path length through the rain and a rain rate, and from them a
 * loss in decibels for each signal's frequency and polarization angle. Rain height and rain rate
 * come from the optional evaluators when they are set, and otherwise from the ItuRP839 and
 * ItuRP837 lookups at the grazing latitude and longitude. Availability and thread safety are the
 * combined results of all held evaluators.
 */
package agi.foundation.communications.signalpropagation;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.Trig;
import agi.foundation.communications.CommunicationAnalysis;
import agi.foundation.communications.CommunicationUtilities;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalModificationMethod;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.geometry.LinkDelayEvaluator;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.internal.MathUtilities;
import agi.foundation.time.IAvailability;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Computes the linear attenuation due to rain, using the ITU-R P.618 model.
 * @deprecated This class is now considered obsolete.
 */
@Deprecated
@Internal
public class RainAttenuationModelItuRP618Version10Propagator
        extends SignalPropagator
{
    /**
     * Used twice: to find the grazing location, and as the inner surface of the two-layer model
     * whose outer surface is this shape scaled by the rain height.
     */
    private Ellipsoid m_centralBodyShape;
    /**
     * Feeds Math.log and Math.log10 in propagate, so it must be positive for the loss to be
     * finite. A value of 0.01 makes the scaling factor q equal 1, because 0.01 * 100 = 1 and 1
     * raised to any power is 1.
     */
    private double m_rainOutagePercent;
    private boolean m_enableCrossPolarizationEffects;
    /**
     * In meters. Attenuation is skipped when the grazing location is at or above this height, and
     * a custom rain height must not exceed it.
     */
    private double m_maximumAltitude;
    /**
     * Makes dispose close the evaluators once only. The copy constructor does not copy it, so a
     * clone starts undisposed.
     */
    private boolean m_isDisposed;

    /**
     * isAvailable checks the transmitter point, transmitter axes and
     * receiver-relative-to-transmitter vector at the delay-adjusted date. It checks the other
     * vector, the receiver point and the link delay at the reception date.
     */
    @Nonnull private VectorEvaluator m_receiverDisplacementRelativeToTransmitterEvaluator;
    @Nonnull private VectorEvaluator m_transmitterDisplacementRelativeToReceiverEvaluator;
    @Nonnull private AxesEvaluator m_transmitterBodyToCentralBodyFixedEvaluator;
    @Nonnull private PointEvaluator m_transmitterPointEvaluator;
    @Nonnull private PointEvaluator m_receiverPointEvaluator;
    @Nonnull private LinkDelayEvaluator m_linkDelayEvaluator;
    /**
     * When null, propagate uses the ItuRP837 and ItuRP839 lookups at the grazing location instead
     * of these evaluators.
     */
    @Nullable private ScalarEvaluator m_rainRateEvaluator;
    @Nullable private ScalarEvaluator m_rainHeightEvaluator;

    /**
     * Upper bound in meters per second for a custom rain rate. Anything above it, or any negative
     * rate, throws PropertyInvalidException in propagate.
     */
    private static final double MaximumRainRate = 6.944E-5;

    /**
     * Initializes a new instance of {@link RainAttenuationModelItuRP618Version10Propagator}.
     * @param evaluatorGroup The group that this object will be added to.
     * @param centralBodyShape The shape of the central body used in computations.
     * @param rainOutagePercent The percentage of time that rain may cause a communication outage.
     * @param maximumAltitude The maximum height above the Earth's surface for the rain layer.
     * @param enableCrossPolarizationEffects Whether to enable cross polarization effects.
     * @param receiverDisplacementRelativeToTransmitterEvaluator The signal's {@link VectorEvaluator}.
     * @param transmitterPointEvaluator The transmitter's {@link PointEvaluator}.
     * @param transmitterBodyToCentralBodyFixedEvaluator
     * The {@link AxesEvaluator} that rotates from the transmitter body fixed axes to the central body fixed axes of the transmitter.
     * @param transmitterDisplacementRelativeToReceiverEvaluator The inverse of the signal's {@link VectorEvaluator}.
     * @param receiverPointEvaluator The receiver's {@link PointEvaluator}.
     * @param linkDelayEvaluator The {@link LinkDelayEvaluator} between this propagator and its parent.
     * @param rainRateEvaluator The {@link ScalarEvaluator} that defines the rain rate in meters per second.  Maximum rate is 6.944E-5 meters per second.
     * @param rainHeightEvaluator The {@link ScalarEvaluator} that defines the rain height in meters.
     */
    public RainAttenuationModelItuRP618Version10Propagator(
            @Nonnull EvaluatorGroup evaluatorGroup,
            @Nonnull Ellipsoid centralBodyShape,
            double rainOutagePercent,
            double maximumAltitude,
            boolean enableCrossPolarizationEffects,
            @Nonnull VectorEvaluator receiverDisplacementRelativeToTransmitterEvaluator,
            @Nonnull PointEvaluator transmitterPointEvaluator,
            @Nonnull AxesEvaluator transmitterBodyToCentralBodyFixedEvaluator,
            @Nonnull VectorEvaluator transmitterDisplacementRelativeToReceiverEvaluator,
            @Nonnull PointEvaluator receiverPointEvaluator,
            @Nonnull LinkDelayEvaluator linkDelayEvaluator,
            @Nullable ScalarEvaluator rainRateEvaluator,
            @Nullable ScalarEvaluator rainHeightEvaluator)
    {
        // The base class receives the group before any argument check, so a null argument throws
        // only after the base constructor has run.
        super(evaluatorGroup);

        // Only the two rain evaluators may be null. Every other evaluator is checked, because
        // dispose, the availability methods and propagate use them without null checks.
        if (centralBodyShape == null)
        {
            throw new ArgumentNullException("centralBodyShape");
        }

        if (receiverDisplacementRelativeToTransmitterEvaluator == null)
        {
            throw new ArgumentNullException("receiverDisplacementRelativeToTransmitterEvaluator");
        }

        if (transmitterBodyToCentralBodyFixedEvaluator == null)
        {
            throw new ArgumentNullException("transmitterBodyToCentralBodyFixedEvaluator");
        }

        if (transmitterPointEvaluator == null)
        {
            throw new ArgumentNullException("transmitterPointEvaluator");
        }

        if (transmitterDisplacementRelativeToReceiverEvaluator == null)
        {
            throw new ArgumentNullException("transmitterDisplacementRelativeToReceiverEvaluator");
        }

        if (receiverPointEvaluator == null)
        {
            throw new ArgumentNullException("receiverPointEvaluator");
        }

        if (linkDelayEvaluator == null)
        {
            throw new ArgumentNullException("linkDelayEvaluator");
        }

        m_centralBodyShape = centralBodyShape;
        m_rainOutagePercent = rainOutagePercent;
        m_maximumAltitude = maximumAltitude;
        m_enableCrossPolarizationEffects = enableCrossPolarizationEffects;

        m_receiverDisplacementRelativeToTransmitterEvaluator = receiverDisplacementRelativeToTransmitterEvaluator;
        m_transmitterDisplacementRelativeToReceiverEvaluator = transmitterDisplacementRelativeToReceiverEvaluator;
        m_transmitterPointEvaluator = transmitterPointEvaluator;
        m_transmitterBodyToCentralBodyFixedEvaluator = transmitterBodyToCentralBodyFixedEvaluator;
        m_receiverPointEvaluator = receiverPointEvaluator;
        m_linkDelayEvaluator = linkDelayEvaluator;
        m_rainRateEvaluator = rainRateEvaluator;
        m_rainHeightEvaluator = rainHeightEvaluator;
    }

    /**
     * The warning suppression covers the call to the overridable updateEvaluatorReferences from
     * inside this constructor.
     */
    @SuppressWarnings("ThisEscapedInObjectConstruction")
    protected RainAttenuationModelItuRP618Version10Propagator(@Nonnull final RainAttenuationModelItuRP618Version10Propagator source, @Nonnull CopyContext context)
    {
        super(source, context);

        // The shape is remapped here because updateEvaluatorReferences handles evaluators only.
        m_centralBodyShape = context.updateReference(source.m_centralBodyShape);
        m_rainOutagePercent = source.m_rainOutagePercent;
        m_enableCrossPolarizationEffects = source.m_enableCrossPolarizationEffects;
        m_maximumAltitude = source.m_maximumAltitude;
        // These are copied as plain references first and then remapped through the context at the
        // end of the constructor.
        m_receiverDisplacementRelativeToTransmitterEvaluator = source.m_receiverDisplacementRelativeToTransmitterEvaluator;
        m_transmitterDisplacementRelativeToReceiverEvaluator = source.m_transmitterDisplacementRelativeToReceiverEvaluator;
        m_transmitterPointEvaluator = source.m_transmitterPointEvaluator;
        m_transmitterBodyToCentralBodyFixedEvaluator = source.m_transmitterBodyToCentralBodyFixedEvaluator;
        m_receiverPointEvaluator = source.m_receiverPointEvaluator;
        m_linkDelayEvaluator = source.m_linkDelayEvaluator;
        m_rainRateEvaluator = source.m_rainRateEvaluator;
        m_rainHeightEvaluator = source.m_rainHeightEvaluator;

        updateEvaluatorReferences(context);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public void updateEvaluatorReferences(CopyContext context)
    {
        // Each evaluator field is swapped for the counterpart the context supplies, so a copy made
        // through the context refers to that context's evaluators and not the source's.
        m_receiverDisplacementRelativeToTransmitterEvaluator = context.updateReference(m_receiverDisplacementRelativeToTransmitterEvaluator);
        m_transmitterDisplacementRelativeToReceiverEvaluator = context.updateReference(m_transmitterDisplacementRelativeToReceiverEvaluator);
        m_transmitterPointEvaluator = context.updateReference(m_transmitterPointEvaluator);
        m_transmitterBodyToCentralBodyFixedEvaluator = context.updateReference(m_transmitterBodyToCentralBodyFixedEvaluator);
        m_receiverPointEvaluator = context.updateReference(m_receiverPointEvaluator);
        m_linkDelayEvaluator = context.updateReference(m_linkDelayEvaluator);
        m_rainRateEvaluator = context.updateReference(m_rainRateEvaluator);
        m_rainHeightEvaluator = context.updateReference(m_rainHeightEvaluator);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public Object clone(CopyContext context)
    {
        // Delegates to the copy constructor, which also remaps every evaluator through the
        // context.
        return new RainAttenuationModelItuRP618Version10Propagator(this, context);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    protected void dispose(boolean disposing)
    {
        // Runs only for an explicit dispose, and only the first time, so a second call does not
        // close the evaluators again.
        if (!m_isDisposed && disposing)
        {
            m_isDisposed = true;

            m_receiverDisplacementRelativeToTransmitterEvaluator.close();
            m_transmitterDisplacementRelativeToReceiverEvaluator.close();
            m_transmitterBodyToCentralBodyFixedEvaluator.close();
            m_transmitterPointEvaluator.close();
            m_receiverPointEvaluator.close();
            m_linkDelayEvaluator.close();

            // The rain evaluators are optional, so each is closed only if it was supplied.
            if (m_rainHeightEvaluator != null)
            {
                m_rainHeightEvaluator.close();
            }

            if (m_rainRateEvaluator != null)
            {
                m_rainRateEvaluator.close();
            }
        }
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeIntervalRange)
    {
        // Evaluators read at reception time are checked over the requested range.
        TimeIntervalCollection linkAvailability = EvaluatorHelper.getAvailabilityIntervals(
            timeIntervalRange,
            m_transmitterDisplacementRelativeToReceiverEvaluator,
            m_receiverPointEvaluator,
            m_rainHeightEvaluator,
            m_rainRateEvaluator);

        // Transmitter-side evaluators are checked over an infinite range because they are read at
        // the delay-shifted transmission time, not at times inside the requested range.
        TimeIntervalCollection transmitterAvailability = EvaluatorHelper.getAvailabilityIntervals(
            TimeIntervalCollection.getInfinite(),
            m_transmitterPointEvaluator,
            m_transmitterBodyToCentralBodyFixedEvaluator,
            m_receiverDisplacementRelativeToTransmitterEvaluator);

        // The link delay evaluator combines the two sets. Intersecting with linkAvailability keeps
        // the result inside the receiver-side availability.
        return linkAvailability.intersect(m_linkDelayEvaluator.getAvailability(linkAvailability, transmitterAvailability));
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public boolean isAvailable(@Nonnull JulianDate date)
    {
        // The reception-time group is checked first, so the link delay evaluator is known to be
        // available before it adjusts the date.
        if(!EvaluatorHelper.allEvaluatorsAreAvailable(
            date,
            m_transmitterDisplacementRelativeToReceiverEvaluator,
            m_receiverPointEvaluator,
            m_linkDelayEvaluator,
            m_rainHeightEvaluator,
            m_rainRateEvaluator))
        {
            return false;
        }

        // The receiver's date must be within the transmitter's lifetime, adjusted by the link delay.
        // Adjust the date according to the link delay.
        date = m_linkDelayEvaluator.adjustDate(date, false);
        // Transmitter-side evaluators must be available at the transmission time, not at the
        // reception time.
        return EvaluatorHelper.allEvaluatorsAreAvailable(
            date,
            m_transmitterPointEvaluator,
            m_transmitterBodyToCentralBodyFixedEvaluator,
            m_receiverDisplacementRelativeToTransmitterEvaluator);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public boolean getIsThreadSafe()
    {
        // The propagator is thread safe only if every evaluator it holds is, including the
        // optional rain evaluators.
        return EvaluatorHelper.allEvaluatorsAreThreadSafe(
            m_transmitterDisplacementRelativeToReceiverEvaluator,
            m_receiverDisplacementRelativeToTransmitterEvaluator,
            m_transmitterBodyToCentralBodyFixedEvaluator,
            m_transmitterPointEvaluator,
            m_receiverPointEvaluator,
            m_linkDelayEvaluator,
            m_rainHeightEvaluator,
            m_rainRateEvaluator);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SignalCollection propagate(@Nonnull JulianDate receptionTime, SignalCollection signals)
    {
        // Adjust the date according to the link delay between transmitter and receiver.
        final JulianDate transmissionTime = m_linkDelayEvaluator.adjustDate(receptionTime, false);

        // Both times are passed so that transmitter positions are read at transmission time and
        // receiver positions at reception time when locating the lowest point of the path.
        CommunicationUtilities.GrazingLocationResult grazingLocationResult = CommunicationUtilities.computeGrazingLocation(
            transmissionTime,
            receptionTime,
            m_centralBodyShape,
            m_transmitterPointEvaluator,
            m_receiverPointEvaluator,
            m_receiverDisplacementRelativeToTransmitterEvaluator,
            m_transmitterDisplacementRelativeToReceiverEvaluator);

        final Cartographic grazingLocation = grazingLocationResult.getGrazingLocation();

        // Rain attenuation only applies when the grazing location is below the maximum altitude.
        if (grazingLocation.getHeight() < m_maximumAltitude)
        {
            // The apparent displacement from the low end to the high end of the path gives both
            // the ray direction and its length further down.
            final Cartesian grazingApparentDisplacement =
                grazingLocationResult.getApparentHighPositionDisplacementRelativeToLowPosition();

            // Held in a one-element array so the anonymous signal modifier can capture it as a
            // final reference after the clamp below has changed its contents.
            final double[] elevationAngle = new double[] { CommunicationUtilities.computeElevationAngle(
                grazingLocation,
                grazingApparentDisplacement.normalize()) };

            // A path below the local horizon is treated as horizontal, which makes the sine 0 and
            // the cosine 1 in the formulas below.
            if (elevationAngle[0] < 0.0)
            {
                elevationAngle[0] = 0.0;
            }

            // In kilometers from here on. It is also captured by the signal modifier, so it is a
            // one-element array.
            final double[] rainHeight = new double[1];

            // Both lookups take degrees. The latitude keeps its sign, and its absolute value is
            // taken later.
            final double grazingLatitude = Trig.radiansToDegrees(grazingLocation.getLatitude());
            // The rain height equation expects longitude between 0 and 360 degrees.
            final double grazingLongitude = Trig.radiansToDegrees(Trig.zeroToTwoPi(grazingLocation.getLongitude()));

            double rainHeightMeters;
            // A custom height is validated in meters against the maximum altitude before it is
            // converted to kilometers.
            if (m_rainHeightEvaluator != null)
            {
                rainHeightMeters = m_rainHeightEvaluator.evaluate(receptionTime);
                if (rainHeightMeters < 0.0 || rainHeightMeters > m_maximumAltitude)
                {
                    throw new PropertyInvalidException(
                        "CustomRainHeight",
                        Localization.rainHeightOutOfRange(m_maximumAltitude));
                }

                // Converts to kilometers, for example 3000 m becomes 3.0 km. rainHeightMeters
                // keeps the meter value for the layer ellipsoid.
                rainHeight[0] = rainHeightMeters * 0.001;
            }
            else
            {
                // The lookup result is in kilometers. It is multiplied back to meters so that both
                // branches leave rainHeightMeters set for the layer ellipsoid.
                rainHeight[0] = ItuRP839.getRainHeight(grazingLatitude, grazingLongitude);
                rainHeightMeters = rainHeight[0] * 1000.0;
            }

            // Kilometers, to match rainHeight[0]. For example, a 500 m grazing height with a 3.0
            // km rain height leaves 2.5 km of rain above it after the subtraction below.
            final double grazingHeight = grazingLocation.getHeight() * 0.001;

            // If the rain height is below the grazing location, no attenuation takes place.
            if (rainHeight[0] >= grazingHeight)
            {
                // This will give us the height of the rain layer above the grazing location.
                rainHeight[0] -= grazingHeight;

                // If rainHeight = 0, no attenuation has occurred.
                if (rainHeight[0] > 0.0)
                {
                    // normalize reports the vector's length through the one-element array while it
                    // returns the unit direction.
                    double rayLength = 0.0;

                    final double[] rayLengthOut = { 0.0 };
                    UnitCartesian rayDirection = grazingApparentDisplacement.normalize(rayLengthOut);
                    rayLength = rayLengthOut[0];

                    // Layer boundaries run from the surface ellipsoid at 0 m up to the rain-top
                    // ellipsoid at the rain height.
                    final double[] rainLayerHeights = { 0.0, rainHeightMeters };
                    final Ellipsoid[] rainLayerEllipsoids =
                    {
                        m_centralBodyShape,
                        CommunicationUtilities.scaleEllipsoid(rainHeightMeters, m_centralBodyShape)
                    };

                    // Returns the distance the ray travels in each layer, in meters. Only path[0],
                    // the part between the surface and the rain top, is used.
                    final double[] path = CommunicationUtilities.computeDistancesThroughEllipsoidLayers(
                        grazingLocationResult.getLowPosition(),
                        rayLength,
                        rayDirection,
                        grazingLocationResult.getHighApparentPositionCartographic().getHeight(),
                        rainLayerHeights,
                        rainLayerEllipsoids,
                        grazingLocation.getHeight());

                    // Computed once per propagate call and reused for every signal.
                    final double sinElevationAngle = Math.sin(elevationAngle[0]);
                    final double cosElevationAngle = Math.cos(elevationAngle[0]);

                    // Use the value of the ray length in the lowest layer.
                    final double effectiveGroundAirDistance = path[0] * 0.001 * cosElevationAngle;

                    // A one-element array so the signal modifier can capture it.
                    double[] rainRate = { 0.0 };
                    if (m_rainRateEvaluator != null)
                    {
                        // The custom rate is validated in meters per second, then converted to
                        // millimeters per hour, the unit the lookup branch also yields.
                        double rainRateMetersPerSecond = m_rainRateEvaluator.evaluate(receptionTime);

                        if (rainRateMetersPerSecond < 0.0 || rainRateMetersPerSecond > MaximumRainRate)
                        {
                            throw new PropertyInvalidException(
                                "CustomRainRate",
                                Localization.rainRateOutOfRange(MaximumRainRate));
                        }

                        rainRate[0] = CommunicationUtilities.convertMetersPerSecondToMillimetersPerHour(rainRateMetersPerSecond);
                    }
                    else
                    {
                        // Looked up at the grazing latitude and the longitude already mapped to
                        // 0–360 degrees.
                        rainRate[0] = ItuRP837.getRainRate(grazingLatitude, grazingLongitude, 0.01);
                    }

                    // With a zero rain rate no signal is changed, and the original collection is
                    // returned.
                    if (rainRate[0] > 0.0)
                    {
                        // Read once at transmission time and shared by every signal's polarization
                        // angle calculation.
                        final UnitQuaternion transmitterBodyToCentralBodyFixedRotation =
                            m_transmitterBodyToCentralBodyFixedEvaluator.evaluate(transmissionTime);

                        // Loop through each signal.
                        signals = signals.modifySignalsWithoutRemoval(new SignalModificationMethod()
                        {
                            // Runs once per signal. All of its inputs except the signal's
                            // frequency and polarization are fixed for this call.
                            @Override
                            public Signal invoke(Signal signalIn)
                            {
                                // In gigahertz, because every frequency formula below expects it.
                                // It may be raised to 6.0 in the cross-polarization branch.
                                double frequency = CommunicationUtilities.convertHertzToGigahertz(signalIn.getFrequency());

                                // The 45-degree value passed in is what the polarization
                                // improvement branch below treats as the case with no improvement.
                                final double tauAngle =
                                    CommunicationUtilities.computeTauAngle(
                                        signalIn,
                                        transmitterBodyToCentralBodyFixedRotation,
                                        grazingLocation,
                                        CommunicationUtilities.FortyFiveDegreesInRadians);

                                // Compute the specific rain attenuation by using the ITU's P.838 model.
                                double specificAttenuation =
                                    RainAttenuationModelItuRP838Version3.computeAttenuation(
                                        frequency,
                                        rainRate[0],
                                        elevationAngle[0],
                                        tauAngle) * 1000.0;

                                // The horizontal reduction factor accounts for attenuation not being uniform along the entire slant path.
                                double horizontalReductionFactor = 1.0 /
                                    (1.0 + 0.78 * Math.sqrt(
                                        effectiveGroundAirDistance * specificAttenuation /
                                            frequency) - 0.38 * (1.0 - Math.exp(
                                        -2.0 * effectiveGroundAirDistance)));

                                // The slant length through rain in kilometers, taken from one of
                                // two geometric cases below.
                                double effectiveCloudDistance;

                                // If the angle from the ground to the rain top across the reduced
                                // horizontal distance is steeper than the path, the path leaves
                                // the rain through its side. The reduced horizontal distance
                                // divided by the cosine is then used. Otherwise the path leaves
                                // through the rain top, and the height divided by the sine is
                                // used.
                                if (Math.atan(rainHeight[0] /
                                    (effectiveGroundAirDistance * horizontalReductionFactor)) > elevationAngle[0])
                                {
                                    effectiveCloudDistance = effectiveGroundAirDistance *
                                        horizontalReductionFactor / cosElevationAngle;
                                }
                                else
                                {
                                    if (sinElevationAngle > 0.0)
                                    {
                                        effectiveCloudDistance = rainHeight[0] / sinElevationAngle;
                                    }
                                    else
                                    {
                                        // With a zero elevation angle the tiny divisor stands in
                                        // for the zero sine, so 2.5 km of rain gives a distance of
                                        // 2.5E12.
                                        effectiveCloudDistance = rainHeight[0] / 1.0E-12;
                                    }
                                }

                                // Nonzero only below 36 degrees of absolute latitude. For example,
                                // a latitude of 20 gives 16, and a latitude of 40 gives 0.
                                double latitudeScaleFactor = 0.0;

                                final double absoluteValueOfGrazingLatitude = Math.abs(grazingLatitude);

                                if (absoluteValueOfGrazingLatitude < 36.0)
                                {
                                    latitudeScaleFactor = 36.0 - absoluteValueOfGrazingLatitude;
                                }

                                // Scales the cloud distance down, or up when the bracketed term is
                                // below zero. Elevation enters in degrees inside the exponential
                                // and as a sine outside it, so a zero elevation makes the factor
                                // exactly 1.
                                final double verticalAdjustmentFactor = 1.0 / (1.0 + Math.sqrt(
                                    sinElevationAngle) * (31.0 * (1.0 - Math.exp(-1.0 * (Trig.radiansToDegrees(
                                    elevationAngle[0]) / (1.0 + latitudeScaleFactor)))) *
                                    (Math.sqrt(effectiveCloudDistance * specificAttenuation) /
                                        MathUtilities.square(frequency)) - 0.45));

                                final double effectivePathDistance =
                                    effectiveCloudDistance * verticalAdjustmentFactor;

                                // Treated as decibels, because the loss derived from it later goes
                                // through fromDecibels.
                                final double attenuationExceededFor0Point01PercentOfTime =
                                    specificAttenuation * effectivePathDistance;

                                // Stays 0 at absolute latitudes of 36 degrees or more, or at
                                // outage percents of 1 or more.
                                double beta = 0.0;

                                if (!CommunicationUtilities.greaterThanOrEqual(absoluteValueOfGrazingLatitude, 36.0) &&
                                    !CommunicationUtilities.greaterThanOrEqual(m_rainOutagePercent, 1.0))
                                {
                                    // For example, at latitude 20 and 30 degrees elevation, beta =
                                    // -0.005 * (20 - 36) = 0.08. At 10 degrees elevation it
                                    // becomes 0.08 + 1.8 - 4.25 * 0.1736, which is about 1.142.
                                    if (CommunicationUtilities.greaterThanOrEqual(
                                        elevationAngle[0],
                                        CommunicationUtilities.TwentyFiveDegreesInRadians))
                                    {
                                        beta = -0.005 * (absoluteValueOfGrazingLatitude - 36.0);
                                    }
                                    else
                                    {
                                        beta = -0.005 * (absoluteValueOfGrazingLatitude - 36.0) +
                                            1.8 - 4.25 * sinElevationAngle;
                                    }
                                }

                                // Needs positive values for both the outage percent and the 0.01
                                // percent attenuation, since both go through Math.log.
                                double exponent = 0.655 + 0.033 * Math.log(m_rainOutagePercent) -
                                    0.045 *
                                        Math.log(attenuationExceededFor0Point01PercentOfTime) -
                                        beta * (1.0 - m_rainOutagePercent) * sinElevationAngle;

                                // Scales the 0.01 percent attenuation to the chosen outage
                                // percent. An outage of 0.1 gives 10 raised to the power
                                // -exponent.
                                double q = Math.pow(m_rainOutagePercent * 100.0, -exponent);
                                // Loss in decibels. Without cross-polarization effects it is
                                // applied directly.
                                double lossFactor = attenuationExceededFor0Point01PercentOfTime * q;

                                // Add cross polarization effects.
                                if (m_enableCrossPolarizationEffects)
                                {
                                    // Below 4 GHz no cross-polarization term is added, and the
                                    // loss stays as computed.
                                    if (frequency >= 4.0)
                                    {
                                        final double originalFrequency = frequency;
                                        // Frequencies from 4 up to 6 GHz are evaluated at 6 GHz.
                                        // The true frequency is restored as a correction after the
                                        // discrimination is computed.
                                        if (frequency < 6.0)
                                        {
                                            frequency = 6.0;
                                        }

                                        double frequencyDependentTerm = 0.0;

                                        // A piecewise frequency term that stays 0 above 55 GHz.
                                        // For example, 12 GHz gives 26 * log10(12) + 4.1, which is
                                        // about 32.16.
                                        if (CommunicationUtilities.greaterThanOrEqual(frequency, 6.0) &&
                                            frequency < 9.0)
                                        {
                                            frequencyDependentTerm = 60.0 * Math.log10(frequency) - 28.3;
                                        }
                                        else if ((frequency >= 9.0) && (frequency < 36.0))
                                        {
                                            frequencyDependentTerm = 26.0 * Math.log10(frequency) + 4.1;
                                        }
                                        else if (frequency >= 36.0 && CommunicationUtilities.lessThanOrEqual(frequency, 55.0))
                                        {
                                            frequencyDependentTerm = 35.9 * Math.log10(frequency) - 11.3;
                                        }

                                        double attenuationCoefficient = 0.0;

                                        // Band edges differ from the term above at 20 and 40 GHz.
                                        // For example, 12 GHz gives 12.8 * 12^0.19, which is about
                                        // 20.5, and above 55 GHz the value stays 0.
                                        if (CommunicationUtilities.greaterThanOrEqual(frequency, 6.0) &&
                                            frequency < 9.0)
                                        {
                                            attenuationCoefficient = 30.8 * Math.pow(frequency, -0.21);
                                        }
                                        else if (frequency >= 9.0 && frequency < 20.0)
                                        {
                                            attenuationCoefficient = 12.8 * Math.pow(frequency, 0.19);
                                        }
                                        else if (frequency >= 20.0 && frequency < 40.0)
                                        {
                                            attenuationCoefficient = 22.6;
                                        }
                                        else if (frequency >= 40.0 && CommunicationUtilities.lessThanOrEqual(frequency, 55.0))
                                        {
                                            attenuationCoefficient = 13.0 * Math.pow(frequency, 0.15);
                                        }

                                        // The larger the rain loss in decibels, the more this term
                                        // lowers the discrimination.
                                        double rainAttenuationDependentTerm = attenuationCoefficient * Math.log10(lossFactor);
                                        double polarizationImprovementFactor = 0.0;

                                        // At exactly 45 degrees, cos(180°) = -1, so the
                                        // logarithm's argument would be 1 and the result 0 anyway.
                                        // Skipping the calculation gives the same value.
                                        if (CommunicationUtilities.notEqual(
                                            tauAngle,
                                            CommunicationUtilities.FortyFiveDegreesInRadians))
                                        {
                                            polarizationImprovementFactor = -10.0 * Math.log10(
                                                1.0 - 0.484 * (1.0 + Math.cos(4.0 * tauAngle)));
                                        }

                                        double elevationAngleDependentTerm = 0.0;

                                        // Applied only up to 60 degrees elevation. Beyond that the
                                        // term stays 0.
                                        if (CommunicationUtilities.lessThanOrEqual(
                                            elevationAngle[0],
                                            CommunicationUtilities.SixtyDegreesInRadians))
                                        {
                                            elevationAngleDependentTerm = -40.0 * Math.log10(cosElevationAngle);
                                        }

                                        // 5, 10 or 15 for outage percents in [0.1, 1), [0.01, 0.1)
                                        // and [0.001, 0.01). Outside those ranges it stays 0.
                                        double cantingAngleStandardDeviation = 0.0;

                                        if ((m_rainOutagePercent < 1.0) && (m_rainOutagePercent >= 0.1))
                                        {
                                            cantingAngleStandardDeviation = 5.0;
                                        }
                                        else if ((m_rainOutagePercent < 0.1) && (m_rainOutagePercent >= 0.01))
                                        {
                                            cantingAngleStandardDeviation = 10.0;
                                        }
                                        else if ((m_rainOutagePercent < 0.01) && (m_rainOutagePercent >= 0.001))
                                        {
                                            cantingAngleStandardDeviation = 15.0;
                                        }

                                        double crossPolarizationDiscrimination =
                                            frequencyDependentTerm - rainAttenuationDependentTerm + polarizationImprovementFactor + elevationAngleDependentTerm +
                                                0.0053 * MathUtilities.square(cantingAngleStandardDeviation);

                                        // Reduces the discrimination by a fraction that depends on
                                        // the outage percent. At 0.01 the fraction is (0.3 - 0.2)
                                        // / 2 = 0.05, a 5% drop, and at 0.1 it is 0.2 / 2 = 0.1, a
                                        // 10% drop.
                                        crossPolarizationDiscrimination = crossPolarizationDiscrimination -
                                            crossPolarizationDiscrimination *
                                                (0.3 + 0.1 * Math.log10(m_rainOutagePercent)) / 2.0;

                                        // For example, at 4.5 GHz, 20 * log10(0.75) is about -2.5,
                                        // so the discrimination rises by about 2.5 dB.
                                        if (originalFrequency < 6.0)
                                        {
                                            // Modify the crossPolarizationDiscrimination to account for the actual frequency, rather than the frequency used in the XPD calculation.
                                            crossPolarizationDiscrimination -= 20.0 * Math.log10(
                                                originalFrequency / 6.0);
                                        }

                                        // The rain loss and the inverse of the discrimination are
                                        // added as linear ratios, and the sum is converted back to
                                        // decibels.
                                        double cpeAttenuation = CommunicationAnalysis.toDecibels(
                                            CommunicationAnalysis.fromDecibels(lossFactor) +
                                                CommunicationAnalysis.fromDecibels(
                                                    -crossPolarizationDiscrimination));

                                        lossFactor = cpeAttenuation;
                                    }
                                }

                                // The gain is the reciprocal of the linear loss, so a larger loss
                                // in decibels gives a smaller gain. Signals are modified but never
                                // removed.
                                return signalIn.applyGain(1.0 / CommunicationAnalysis.fromDecibels(lossFactor));
                            }
                        });
                    }
                }
            }
        }

        // The original collection when the path is above the maximum altitude, below the rain top,
        // or the rain rate is zero. Otherwise it is the modified collection.
        return signals;
    }
}
