/*
 * Computes how much tropospheric scintillation weakens each signal on a transmitter-to-receiver
 * link, and applies that loss as a gain below one. The outer model holds four settings: two
 * boolean options and two time fractions. getSignalPropagator validates the fractions and asks the
 * evaluator group to build a private Propagator, which copies those settings along with the
 * receiver antenna's diameter and efficiency. At each arrival date, propagate finds the grazing
 * point of the link, returns the signals unchanged if that point is too high, and otherwise works
 * out a loss factor per signal. That factor comes from an elevation-dependent formula above 5
 * degrees, or from a multipath-fade or interpolated formula between -5 and 5 degrees.
 */
package agi.foundation.communications.signalpropagation;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.Trig;
import agi.foundation.TypeLiteral;
import agi.foundation.access.ILinkService;
import agi.foundation.access.LinkHelper;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.communications.CommunicationAnalysis;
import agi.foundation.communications.CommunicationUtilities;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalModificationMethod;
import agi.foundation.communications.antennas.IAntennaDiameterService;
import agi.foundation.communications.antennas.IAntennaEfficiencyService;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.ILocationPointService;
import agi.foundation.geometry.LinkDelayEvaluator;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
* The ITU-R P.618 version 12 tropospheric scintillation attenuation model.
*/
public class TropoScintAttenuationModelItuRP618Version12 extends SignalPropagationModel
{
    /**
    * The default constructor.
    */
    public TropoScintAttenuationModelItuRP618Version12()
    {
    }

    /**
    * The copy constructor.
    */
    protected TropoScintAttenuationModelItuRP618Version12(TropoScintAttenuationModelItuRP618Version12 right, CopyContext context)
    {
        // Every setting is a primitive, so the copy holds its own values and later setter calls on
        // either model leave the other unchanged.
        super(right, context);
        m_deepFadeOption = right.m_deepFadeOption;
        m_fadeOutage = right.m_fadeOutage;
        m_timeRefractivityGradient = right.m_timeRefractivityGradient;
        m_fadeDepthAverageAnnualWorstMonth = right.m_fadeDepthAverageAnnualWorstMonth;
    }

    /**
     * Delegates to the copy constructor, so the base class state and all four settings carry over
     * to the clone.
     */
    public Object clone(CopyContext context)
    {
        return new TropoScintAttenuationModelItuRP618Version12(this, context);
    }

    /**
     * Two models match only when both are this type and all four settings agree; any difference
     * makes the link results differ.
     */
    final protected boolean checkForSameDefinition(SignalPropagationModel right)
    {
        TropoScintAttenuationModelItuRP618Version12 rightCasted = right instanceof TropoScintAttenuationModelItuRP618Version12 ? (TropoScintAttenuationModelItuRP618Version12)right : null;
        if (rightCasted == null)
        {
            return false;
        }

        if (!(areSameDefinition(m_deepFadeOption, rightCasted.m_deepFadeOption)))
        {
            return false;
        }

        if (!(areSameDefinition(m_fadeOutage, rightCasted.m_fadeOutage)))
        {
            return false;
        }

        if (!(areSameDefinition(m_timeRefractivityGradient, rightCasted.m_timeRefractivityGradient)))
        {
            return false;
        }

        if (!(areSameDefinition(m_fadeDepthAverageAnnualWorstMonth, rightCasted.m_fadeDepthAverageAnnualWorstMonth)))
        {
            return false;
        }

        // Runs last, after the field comparisons, and passes only when the other object is exactly
        // this class; a subclass overrides the overload to compare its own state.
        if (!checkForSameDefinition(rightCasted))
        {
            return false;
        }

        return true;
    }

    protected boolean checkForSameDefinition(TropoScintAttenuationModelItuRP618Version12 right)
    {
        // Matches only the exact runtime class, so an instance of a subclass never compares equal
        // through this base check.
        return right != null && right.getClass() == TropoScintAttenuationModelItuRP618Version12.class;
    }

    protected int computeCurrentDefinitionHashCode()
    {
        // Mixes a constant, the base class hash and the four settings, the same inputs
        // checkForSameDefinition compares, so equal definitions give equal hashes.
        int itemHashCodes[] = new int[] { 367483485, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_deepFadeOption), getDefinitionHashCode(m_fadeOutage), getDefinitionHashCode(m_timeRefractivityGradient), getDefinitionHashCode(m_fadeDepthAverageAnnualWorstMonth) };

        return HashCode.combine(itemHashCodes);
    }

    /**
    * Gets the central body.
    */
    @Nonnull
    public final CentralBody getCentralBody()
    {
        // Always resolves the Earth from the current central-body context, so both the
        // grazing-point geometry and the frame used in createSignalPropagator depend on that
        // context.
        return CentralBodiesFacet.getFromContext().getEarth();
    }

    /**
    * Gets the maximum altitude where troposphere effects are considered.
    */
    public final double getMaximumAltitude()
    {
        // The value is in metres (20 km) and is compared against the grazing point height, which
        // is also in metres.
        return 20.e3;
    }

    /**
    * Gets the flag indicating whether or not to calculate deep fades (far in excess of the mean signal level due
    * to multipath interference from environmental factors e.g. buildings, hills etc.).
    */
    public final boolean getDeepFadeOption()
    {
        return m_deepFadeOption;
    }

    /**
    * Sets the flag indicating whether or not to calculate deep fades (far in excess of the mean signal level due
    * to multipath interference from environmental factors e.g. buildings, hills etc.).
    */
    public final void setDeepFadeOption(boolean value)
    {
        // A frozen model rejects the change here before the field is touched; the other setters
        // follow the same order.
        throwIfFrozen();
        m_deepFadeOption = value;
    }

    /**
    * Gets the flag indicating whether or not to calculate this
    * model's fade depth to account for average annual worst
    * month statistics (default is false).
    */
    public final boolean getFadeDepthAverageAnnualWorstMonth()
    {
        return m_fadeDepthAverageAnnualWorstMonth;
    }

    /**
    * Sets the flag indicating whether or not to calculate this
    * model's fade depth to account for average annual worst
    * month statistics (default is false).
    */
    public final void setFadeDepthAverageAnnualWorstMonth(boolean value)
    {
        throwIfFrozen();
        m_fadeDepthAverageAnnualWorstMonth = value;
    }

    /**
    * Gets the fraction of time that the signal is in fade or not link outage.
    */
    public final double getFadeOutage()
    {
        return m_fadeOutage;
    }

    /**
    * Sets the fraction of time that the signal is in fade or not link outage.
    */
    public final void setFadeOutage(double value)
    {
        throwIfFrozen();
        m_fadeOutage = value;
    }

    /**
    * Gets the fraction of time to exceed the specified refractivity gradient value.
    */
    public final double getTimeRefractivityGradient()
    {
        return m_timeRefractivityGradient;
    }

    /**
    * Sets the fraction of time to exceed the specified refractivity gradient value.
    */
    public final void setTimeRefractivityGradient(double value)
    {
        throwIfFrozen();
        m_timeRefractivityGradient = value;
    }

    public SignalPropagator getSignalPropagator(EvaluatorGroup group, IServiceProvider link)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }

        if (link == null)
        {
            throw new ArgumentNullException("link");
        }

        // Accepts only the range (0, 1]: 0 is rejected because propagate takes log10 of the
        // percentage, while 1 (100%) is allowed.
        if (m_fadeOutage <= 0 || m_fadeOutage > 1)
        {
            throw new PropertyInvalidException("FadeOutage", Localization.getFadeOutageOutOfRange());
        }

        // Same (0, 1] rule; the value is later raised to the power 1.5 as a percentage, e.g. 0.1
        // becomes 10 and then about 31.6.
        if (m_timeRefractivityGradient <= 0 || m_timeRefractivityGradient > 1)
        {
            throw new PropertyInvalidException("TimeRefractivityGradient", Localization.getTimeRefractivityGradientOutOfRange());
        }

        // Both checks above run whenever this method is called, before the group builds a
        // propagator through createSignalPropagator.
        return group.createEvaluator(new EvaluatorGroup.Callback1<SignalPropagator, IServiceProvider>(this, "createSignalPropagator", new Class[] { EvaluatorGroup.class, IServiceProvider.class }) { public SignalPropagator invoke(EvaluatorGroup group, IServiceProvider link) { return TropoScintAttenuationModelItuRP618Version12.this.createSignalPropagator(group, link); } }, link);
    }

    private final SignalPropagator createSignalPropagator(@Nonnull EvaluatorGroup group, @Nonnull IServiceProvider link)
    {
        // All geometry is observed in the central body's fixed frame, so the grazing point and
        // elevation angle share one Earth-fixed frame.
        ILinkService linkService = LinkHelper.getLinkService(link);
        ReferenceFrame centralBodyReferenceFrame = getCentralBody().getFixedFrame();

        // Both directions of the displacement are observed: the receiver-side evaluators are used
        // at arrival time and the transmitter-side ones at transmission time.
        VectorEvaluator transmitterDisplacementRelativeToReceiverEvaluator = GeometryTransformer.observeVector(linkService.getTransmitterDisplacementRelativeToReceiver(), centralBodyReferenceFrame.getAxes(), group);
        VectorEvaluator receiverDisplacementRelativeToTransmitterEvaluator = GeometryTransformer.observeVector(linkService.getReceiverDisplacementRelativeToTransmitter(), centralBodyReferenceFrame.getAxes(), group);

        Point transmitterLocation = ServiceHelper.getService(new TypeLiteral<ILocationPointService>(){}, linkService.getTransmitter()).getLocationPoint();
        Point receiverLocation = ServiceHelper.getService(new TypeLiteral<ILocationPointService>(){}, linkService.getReceiver()).getLocationPoint();

        PointEvaluator transmitterPointEvaluator = GeometryTransformer.observePoint(transmitterLocation, centralBodyReferenceFrame, group);
        PointEvaluator receiverPointEvaluator = GeometryTransformer.observePoint(receiverLocation, centralBodyReferenceFrame, group);

        LinkDelayEvaluator linkDelayEvaluator = linkService.getOffsetToTransmissionTimeEvaluator(group);

        // Diameter and efficiency are read once, here, from the receiver's services, so the
        // receiver object must supply both; later changes to the antenna are not seen by this
        // propagator.
        double antennaDiameter = ServiceHelper.getService(new TypeLiteral<IAntennaDiameterService>(){}, linkService.getReceiver()).getDiameter();
        double antennaEfficiency = ServiceHelper.getService(new TypeLiteral<IAntennaEfficiencyService>(){}, linkService.getReceiver()).getEfficiency();

        return new Propagator(group,
            this,
            receiverDisplacementRelativeToTransmitterEvaluator,
            transmitterPointEvaluator,
            transmitterDisplacementRelativeToReceiverEvaluator,
            receiverPointEvaluator,
            linkDelayEvaluator,
            antennaDiameter,
            antennaEfficiency);
    }

    /**
     * Evaluates scintillation loss for one link, using evaluators owned by the evaluator group
     * together with settings copied from the model when it was built.
     */
    static private final class Propagator extends SignalPropagator
    {
        public Propagator(
            @Nonnull EvaluatorGroup group,
            @Nonnull TropoScintAttenuationModelItuRP618Version12 model,
            @Nonnull VectorEvaluator receiverDisplacementRelativeToTransmitterEvaluator,
            @Nonnull PointEvaluator transmitterPointEvaluator,
            @Nonnull VectorEvaluator transmitterDisplacementRelativeToReceiverEvaluator,
            @Nonnull PointEvaluator receiverPointEvaluator,
            @Nonnull LinkDelayEvaluator linkDelayEvaluator,
            double antennaDiameter,
            double antennaEfficiency)
        {
            super(group);

            // Unlike the evaluators, the antenna values are plain numbers and are not checked, so
            // a diameter or efficiency of zero flows straight into the formulas.
            if (receiverDisplacementRelativeToTransmitterEvaluator == null)
            {
                throw new ArgumentNullException("receiverDisplacementRelativeToTransmitterEvaluator");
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

            // Settings are copied rather than read from the model at each call, so the propagator
            // keeps the configuration it had when it was created.
            m_maximumAltitude = model.getMaximumAltitude();
            m_fadeDepthAverageAnnualWorstMonth = model.getFadeDepthAverageAnnualWorstMonth();
            m_centralBodyShape = model.getCentralBody().getShape();
            m_antennaDiameter = antennaDiameter;
            m_antennaEfficiency = antennaEfficiency;
            m_deepFadeOption = model.getDeepFadeOption();
            // Converts fractions to percentages, which is what the formulas need; for example the
            // default 0.001 becomes 0.1.
            m_fadeOutagePercent = model.getFadeOutage() * 100;
            m_timeRefractivityGradientPercent = model.getTimeRefractivityGradient() * 100;
            m_transmitterDisplacementRelativeToReceiverEvaluator = transmitterDisplacementRelativeToReceiverEvaluator;
            m_receiverDisplacementRelativeToTransmitterEvaluator = receiverDisplacementRelativeToTransmitterEvaluator;
            m_transmitterPointEvaluator = transmitterPointEvaluator;
            m_receiverPointEvaluator = receiverPointEvaluator;
            m_linkDelayEvaluator = linkDelayEvaluator;
        }

        private Propagator(@Nonnull Propagator right, @Nonnull CopyContext context)
        {
            super(right, context);
            m_maximumAltitude = right.m_maximumAltitude;
            m_fadeDepthAverageAnnualWorstMonth = right.m_fadeDepthAverageAnnualWorstMonth;
            // The ellipsoid is mapped through the copy context, like the evaluators, so a copy can
            // refer to the context's version of the shape.
            m_centralBodyShape = context.updateReference(right.m_centralBodyShape);
            m_deepFadeOption = right.m_deepFadeOption;
            m_fadeOutagePercent = right.m_fadeOutagePercent;
            m_timeRefractivityGradientPercent = right.m_timeRefractivityGradientPercent;
            m_antennaDiameter = right.m_antennaDiameter;
            m_antennaEfficiency = right.m_antennaEfficiency;
            m_transmitterDisplacementRelativeToReceiverEvaluator = right.m_transmitterDisplacementRelativeToReceiverEvaluator;
            m_receiverDisplacementRelativeToTransmitterEvaluator = right.m_receiverDisplacementRelativeToTransmitterEvaluator;
            m_transmitterPointEvaluator = right.m_transmitterPointEvaluator;
            m_receiverPointEvaluator = right.m_receiverPointEvaluator;
            m_linkDelayEvaluator = right.m_linkDelayEvaluator;

            // Copies first take the source's evaluator references, and this call then maps each
            // one through the context; skipping it would leave the copy sharing evaluators with
            // the original.
            updateEvaluatorReferences(context);
        }

        /**
         * Replaces all five evaluator references with their counterparts in the copy context.
         */
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_transmitterDisplacementRelativeToReceiverEvaluator = context.updateReference(m_transmitterDisplacementRelativeToReceiverEvaluator);
            m_receiverDisplacementRelativeToTransmitterEvaluator = context.updateReference(m_receiverDisplacementRelativeToTransmitterEvaluator);
            m_transmitterPointEvaluator = context.updateReference(m_transmitterPointEvaluator);
            m_receiverPointEvaluator = context.updateReference(m_receiverPointEvaluator);
            m_linkDelayEvaluator = context.updateReference(m_linkDelayEvaluator);
        }

        public Object clone(CopyContext context)
        {
            return new Propagator(this, context);
        }

        protected void dispose(boolean disposing)
        {
            // The flag makes a repeated dispose a no-op, and nothing is closed unless the call is
            // an explicit dispose.
            if (m_isDisposed || !disposing)
            {
                return;
            }

            m_isDisposed = true;
            m_transmitterDisplacementRelativeToReceiverEvaluator.close();
            m_receiverDisplacementRelativeToTransmitterEvaluator.close();
            m_transmitterPointEvaluator.close();
            m_receiverPointEvaluator.close();
            m_linkDelayEvaluator.close();
        }

        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection searchIntervals)
        {
            // Receiver-side evaluators are checked at arrival times, within the search intervals.
            TimeIntervalCollection receiverAvailability = EvaluatorHelper.getAvailabilityIntervals(searchIntervals, m_receiverPointEvaluator, m_transmitterDisplacementRelativeToReceiverEvaluator);
            // Transmitter-side evaluators are checked over all time, because transmission dates
            // are shifted from arrival dates by the link delay and may fall outside the search
            // intervals.
            TimeIntervalCollection transmitterAvailability = EvaluatorHelper.getAvailabilityIntervals(TimeIntervalCollection.getInfinite(), m_transmitterPointEvaluator, m_receiverDisplacementRelativeToTransmitterEvaluator);

            // The link delay evaluator combines the two sets, and the result is then limited to
            // the receiver-side intervals.
            return receiverAvailability.intersect(m_linkDelayEvaluator.getAvailability(receiverAvailability, transmitterAvailability));
        }

        public boolean isAvailable(@Nonnull JulianDate date)
        {
            // Arrival time available?
            if (!EvaluatorHelper.allEvaluatorsAreAvailable(date, m_transmitterDisplacementRelativeToReceiverEvaluator, m_receiverPointEvaluator, m_linkDelayEvaluator))
            {
                // The link delay evaluator is included in this first check because adjustDate,
                // called next, needs it to be available at the arrival date.
                return false;
            }

            // Transmission time available?
            return EvaluatorHelper.allEvaluatorsAreAvailable(m_linkDelayEvaluator.adjustDate(date, false), m_transmitterPointEvaluator, m_receiverDisplacementRelativeToTransmitterEvaluator);
        }

        public boolean getIsThreadSafe()
        {
            // The propagator is thread safe only when every one of its five evaluators is.
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(new IThreadAware[] { m_transmitterDisplacementRelativeToReceiverEvaluator, m_receiverDisplacementRelativeToTransmitterEvaluator, m_transmitterPointEvaluator, m_receiverPointEvaluator, m_linkDelayEvaluator });
        }

        public SignalCollection propagate(@Nonnull JulianDate arrivalDate, SignalCollection signal)
        {
            // Compute the transmission time and other information about the link
            JulianDate transmissionTime = m_linkDelayEvaluator.adjustDate(arrivalDate, false);
            // Transmission time pairs with the transmitter evaluators and arrival date with the
            // receiver evaluators; the result gives the grazing point and the apparent direction
            // from the low end of the link to the high end.
            final CommunicationUtilities.GrazingLocationResult glr = CommunicationUtilities.computeGrazingLocation(
                transmissionTime,
                arrivalDate,
                m_centralBodyShape,
                m_transmitterPointEvaluator,
                m_receiverPointEvaluator,
                m_receiverDisplacementRelativeToTransmitterEvaluator,
                m_transmitterDisplacementRelativeToReceiverEvaluator);

            // Don't attempt model if the altitude is too great
            Cartographic grazingLocation = glr.getGrazingLocation();
            // Written as a negated comparison so that a NaN height also returns the signals
            // untouched.
            if (!(grazingLocation.getHeight() < m_maximumAltitude))
            {
                return signal;
            }

            final double latitude = Trig.radiansToDegrees(grazingLocation.getLatitude());
            // Longitude is wrapped into [0, 2π) before converting to degrees, giving 0 to 360 for
            // the rain height lookup.
            final double longitude = Trig.radiansToDegrees(Trig.zeroToTwoPi(grazingLocation.getLongitude()));
            // Converts metres to km, the unit of both the rain height and every later use of this
            // value, e.g. 1500 m becomes 1.5.
            final double altitude = grazingLocation.getHeight() * 0.001; // In km
            // Don't attempt model above the rain height
            if (!(altitude <= ItuRP839.getRainHeight(latitude, longitude)))
            {
                // The same negated comparison, so a NaN rain height also leaves the signals
                // unchanged.
                return signal;
            }

            // Path elevation angle in radians
            final double elevationAngle = CommunicationUtilities.computeElevationAngle(
                grazingLocation,
                glr.getApparentHighPositionDisplacementRelativeToLowPosition().normalize());

            // Apply the scintillation loss to each signal
            signal = signal.modifySignalsWithoutRemoval(new SignalModificationMethod()
            {
                public Signal invoke(Signal signal)
                {
                    // A factor of 1 means no loss; it stays 1 above 45 GHz and below -5 degrees
                    // elevation.
                    double attnLossFactor = 1;
                    // The tolerance lets exactly 45 GHz count as in range; higher frequencies skip
                    // the model.
                    if (signal.getFrequency() < 45e9 || Math.abs(signal.getFrequency() - 45e9) < 1e-10)
                    {
                        // Compute frequency-dependent inputs
                        double frequency = CommunicationUtilities.convertHertzToGigahertz(signal.getFrequency());
                        double sinTheta = Math.sin(elevationAngle);

                        // Atmosphere inputs are computed for a fixed height, so eta depends on
                        // neither the signal nor the grazing point.
                        ItuRP835ComputedValues atmosphereParameters = AtmosphereModelItuRP835.computeAtmosphereParameters(ItuRP835Version.VERSION4, 1000.0);
                        double eta = 0.0036 + 0.0001 * (72.0 * atmosphereParameters.getWaterVaporPressureHectoPascal() / atmosphereParameters.getTemperature() + 375000.0 * atmosphereParameters.getWaterVaporPressureHectoPascal() / (atmosphereParameters.getTemperature() * atmosphereParameters.getTemperature()));
                        // For example, a 2 m dish with efficiency 0.64 gives sqrt(0.64) × 2 = 1.6
                        // m.
                        double effectiveDiameter = Math.sqrt(m_antennaEfficiency) * m_antennaDiameter;
                        // The branch is chosen by elevation: 5 degrees or more uses this formula,
                        // -5 to 5 degrees uses the path-length formula, and anything lower keeps a
                        // factor of 1.
                        if ((CommunicationUtilities.greaterThanOrEqual(elevationAngle, CommunicationUtilities.FiveDegreesInRadians)))
                        {
                            // Antenna averaging factor
                            double factor = (2000.0 / (Math.sqrt(sinTheta * sinTheta + 2.35e-4) + sinTheta));
                            // Example: at 30 degrees sinTheta is 0.5 and factor is about 1999.5,
                            // so a 1.6 m effective diameter at 12 GHz gives dEff ≈ 1.22 × 2.56 ×
                            // 12 / 1999.5 ≈ 0.0187.
                            double dEff = (1.22 * effectiveDiameter * effectiveDiameter * (frequency / factor));

                            // Valid for dEff <= 7, otherwise no loss is applied
                            if ((CommunicationUtilities.lessThanOrEqual(dEff, 7)))
                            {
                                // g1 is the antenna averaging factor; it appears again below at 5
                                // degrees for the interpolation.
                                double g1 = Math.sqrt(3.86 * Math.pow(dEff * dEff + 1.0, 11.0 / 12.0) * Math.sin(11.0 / 6.0 * Math.atan(1.0 / dEff)) - 7.08 * Math.pow(dEff, 5.0 / 6.0));
                                // Sigma is in dB and grows as the elevation angle drops, through
                                // the division by sin to the power 1.2.
                                double sigma = eta * Math.pow(frequency, 7.0 / 12.0) * g1 / Math.pow(sinTheta, 1.2);
                                // Time percentage factor, dependent on the % outage
                                double logP = Math.log10(m_fadeOutagePercent);
                                double logP2 = logP * logP;
                                // With the default 0.1% outage, logP = -1 and the polynomial is
                                // 0.061 + 0.072 + 1.71 + 3.0 = 4.843, so the loss is 4.843 × sigma
                                // dB, converted to a linear factor.
                                attnLossFactor = CommunicationAnalysis.fromDecibels((-0.061 * logP * logP2 + 0.072 * logP2 - 1.71 * logP + 3.0) * sigma);
                            }
                        }
                        else if ((CommunicationUtilities.greaterThanOrEqual(elevationAngle, -CommunicationUtilities.FiveDegreesInRadians)))
                        {
                            // From here theta is in degrees and holds the magnitude, so -3 and +3
                            // degrees give the same path length.
                            double theta = Trig.radiansToDegrees(Math.abs(elevationAngle));
                            if (theta < 0.0)
                            {
                                theta = 0.0;
                            }

                            // h is the grazing altitude in km; with theta in degrees, L is an
                            // angle scaled by 1e3 (milliradians), e.g. theta 0 and h 0 give
                            // 1/1.728 ≈ 0.579 degrees, so L ≈ 10.1.
                            double h = altitude;
                            double absLatitude = Math.abs(latitude);

                            // Effective path length L
                            double L = 1.e3 * Trig.degreesToRadians(theta + 1.0 / (1.728 + 0.5411 * theta + 0.03723 * theta * theta + h * (0.1815 + 0.06272 * theta + 0.0138 * theta * theta) + h * h * (0.01727 + 8.288e-3 * theta)));

                            // Latitude adjustment of the refractivity term
                            double latitudeOffset = 7.0;
                            // The offset ramps linearly with latitude: 0 up to 53 degrees, e.g. 3
                            // at 56 degrees, and 7 from 60 degrees up.
                            if (absLatitude <= 53.0)
                            {
                                latitudeOffset = 0.0;
                            }
                            else if (absLatitude < 60.0)
                            {
                                latitudeOffset = -53.0 + absLatitude;
                            }

                            double refractivityTerm = 76.0;
                            // Grazing altitudes above 0.7 km use the smaller term.
                            if (h > 0.7)
                            {
                                refractivityTerm = 70.0;
                            }

                            // Example: at sea level below 53 degrees with the default 10%, aN =
                            // 10^7.6 × 10^1.5 = 10^9.1.
                            double aN = Math.pow(10.0, 0.1 * (refractivityTerm + latitudeOffset)) * Math.pow(m_timeRefractivityGradientPercent, 1.5);
                            // Scale factor mu1
                            double aMu1 = -1.8 - 5.6 * Math.log10(1.1 + (absLatitude <= 45.0 ? 1.0 : -1.0) * Math.pow(Math.abs(Math.cos(Trig.degreesToRadians(2.0 * absLatitude))), 0.7));
                            // Local multipath induced component of fade
                            double aMuSigma;
                            // The worst-month variant drops the mu1 latitude term and uses 55
                            // rather than 59.5 for the path-length coefficient. At the equator mu1
                            // is -1.8 - 5.6 × log10(2.1) ≈ -3.6.
                            if (m_fadeDepthAverageAnnualWorstMonth)
                            {
                                aMuSigma = CommunicationAnalysis.toDecibels(aN) + 9.0 * Math.log10(frequency) - 55.0 * Math.log10(1.0 + L) - CommunicationAnalysis.toDecibels(m_fadeOutagePercent);
                            }
                            else
                            {
                                aMuSigma = CommunicationAnalysis.toDecibels(aN) - aMu1 + 9.0 * Math.log10(frequency) - 59.5 * Math.log10(1.0 + L) - CommunicationAnalysis.toDecibels(m_fadeOutagePercent);
                            }

                            // aMuSigma is in dB; both variants subtract 10 log10 of the outage
                            // percentage, so a smaller percentage gives a deeper fade.
                            attnLossFactor = CommunicationAnalysis.fromDecibels(aMuSigma);

                            // When the flag is false, the result just computed is replaced by an
                            // interpolation between the 25 dB multipath point and the fade curve
                            // at 5 degrees.
                            if (!m_deepFadeOption)
                            {
                                double frequencyPower = Math.pow(frequency, 0.9);
                                // Scales the percentage by 10^2.5, which is 25 dB, so r below is
                                // the path length at which the fade formula above equals exactly
                                // 25 dB.
                                double pScaled = m_fadeOutagePercent * CommunicationAnalysis.fromDecibels(25.0);
                                double r;
                                double slope;
                                if (m_fadeDepthAverageAnnualWorstMonth)
                                {
                                    // Solving 10 log10(aN f^0.9 / pScaled) = 55 log10(1 + L) for L
                                    // gives the exponent 2/11, which is 10/55.
                                    r = Math.pow(aN * frequencyPower / pScaled, 2.0 / 11.0) - 1.0;
                                    // The slope is the derivative of -55 log10(1 + L) at L = r,
                                    // i.e. how fast the fade changes there.
                                    slope = -55.0 / (1.0 + r) * Math.log10(Math.exp(1.0));
                                }
                                else
                                {
                                    // Same solution for the non-worst-month formula, where the
                                    // exponent is 10/59.5 and mu1 is folded in as 10^(-mu1/10).
                                    r = Math.pow(aN * CommunicationAnalysis.fromDecibels(-aMu1) * frequencyPower / pScaled, 0.1680672268907563) - 1.0;
                                    slope = -59.5 / (1.0 + r) * Math.log10(Math.exp(1.0));
                                }

                                // Antenna averaging factor at 5 degrees elevation
                                double a = 1.22 * effectiveDiameter * effectiveDiameter * (frequency / (2000.0 / (Math.sqrt(s_sinElev5Deg * s_sinElev5Deg + 2.35e-4) + s_sinElev5Deg)));
                                // Repeats the high-elevation chain fixed at 5 degrees, so the
                                // interpolation meets that formula at its lower edge.
                                double g1 = Math.sqrt(3.86 * Math.pow(a * a + 1.0, 11.0 / 12.0) * Math.sin(11.0 / 6.0 * Math.atan(1.0 / a)) - 7.08 * Math.pow(a, 5.0 / 6.0));
                                // The cached sin(5°)^1.2 stands in for the per-call power of
                                // sinTheta.
                                double g2 = eta * Math.pow(frequency, 7.0 / 12.0) * g1 / s_sinElev5DegPow1Pt2;
                                double logP = Math.log10(m_fadeOutagePercent);
                                double logP2 = logP * logP;
                                // Scintillation fade at 5 degrees elevation
                                double fade5 = (-0.061 * logP * logP2 + 0.072 * logP2 - 1.71 * logP + 3.0) * g2;
                                // These terms feed the derivative below; the angle is the same one
                                // used inside g1.
                                double angle = 11.0 / 6.0 * Math.atan(1.0 / a);
                                double sinAngle = Math.sin(angle);
                                double cosAngle = Math.cos(angle);
                                // The fade's derivative with respect to elevation at 5 degrees is
                                // divided by 1000, making it per unit of x, which counts elevation
                                // in thousandths of a radian.
                                double aSquaredPlusOne = a * a + 1.0;
                                // Derivative of the fade with respect to elevation at 5 degrees
                                double fadeSlope5 = fade5 * ((1770.0 * aSquaredPlusOne + 2123.0 * Math.pow(a, 1.0 / 6.0) * Math.pow(aSquaredPlusOne, 11.0 / 12.0) * (cosAngle - a * sinAngle)) / (12.0 * Math.pow(a, 1.0 / 6.0) * aSquaredPlusOne * (354.0 * Math.pow(a, 5.0 / 6.0) - 193.0 * Math.pow(aSquaredPlusOne, 11.0 / 12.0) * sinAngle)) * (1.22 * effectiveDiameter * effectiveDiameter * frequency / 2000.0 * (s_sinElev5Deg / Math.sqrt(s_sinElev5Deg * s_sinElev5Deg + 2.35e-4) + 1.0) * s_cosElev5Deg) - 1.2 / (s_sinElev5Deg / s_cosElev5Deg)) / 1000.0;

                                // Effective path length at 5 degrees elevation
                                double theta5 = 5.0;
                                // Same path-length formula as L, evaluated at 5 degrees with the
                                // current h.
                                double L5 = 1.e3 * Trig.degreesToRadians(theta5 + 1.0 / (1.728 + 0.5411 * theta5 + 0.03723 * theta5 * theta5 + h * (0.1815 + 0.06272 * theta5 + 0.0138 * theta5 * theta5) + h * h * (0.01727 + 8.288e-3 * theta5)));

                                // Coefficients of the interpolating function
                                double c1 = slope / 25.0;
                                // Requires r ≠ L5 and fade5 > 0; otherwise c2 and c3 divide by
                                // zero or take a log of a non-positive value.
                                double deltaL = L5 - r;
                                // c1 makes the curve equal 25 dB at x = r with the slope found
                                // earlier; c2 makes it equal fade5 at x = L5.
                                double c2 = (Math.log(fade5 / 25.0) - c1 * deltaL) / (deltaL * deltaL);
                                // c3 makes the derivative at x = L5 equal fadeSlope5; the cubic
                                // term vanishes there, so it does not disturb the value fixed by
                                // c2.
                                double c3 = (fadeSlope5 - fade5 * (c1 + 2.0 * c2 * deltaL)) / (fade5 * deltaL * deltaL);
                                // The interpolation is evaluated at the actual elevation
                                // magnitude, in the same scaled units as r and L5.
                                double x = Math.abs(elevationAngle) * 1.e3;
                                double dx = x - r;
                                attnLossFactor = CommunicationAnalysis.fromDecibels(25.0 * Math.exp(c1 * dx + c2 * dx * dx + c3 * dx * dx * (x - L5)));
                            }
                        }

                        // Clamps the factor so the model can only attenuate; a computed gain above
                        // 1 is replaced by no change.
                        if (attnLossFactor < 1.0)
                        {
                            attnLossFactor = 1.0;
                        }
                    }

                    // Dividing by the loss factor turns it into a gain no greater than 1, e.g. a 3
                    // dB loss becomes about 0.5.
                    return signal.applyGain(1.0 / attnLossFactor);
                }
            });

            // The signal collection returned here has the gain applied to each signal; the early
            // returns above hand back the input collection.
            return signal;
        }

        /**
         * Sine, sine to the power 1.2 and cosine of 5 degrees are computed once and shared by all
         * instances for the interpolation.
         */
        static private double s_sinElev5Deg = Math.sin(CommunicationUtilities.FiveDegreesInRadians);
        static private double s_sinElev5DegPow1Pt2 = Math.pow(s_sinElev5Deg, 1.2);
        static private double s_cosElev5Deg = Math.cos(CommunicationUtilities.FiveDegreesInRadians);
        private boolean m_fadeDepthAverageAnnualWorstMonth;
        private double m_maximumAltitude;
        private double m_antennaDiameter;
        private double m_antennaEfficiency;
        private boolean m_deepFadeOption;
        private double m_fadeOutagePercent;
        private double m_timeRefractivityGradientPercent;
        /**
         * Earth's ellipsoid, captured when the propagator is built and used to locate the grazing
         * point.
         */
        private @Nonnull Ellipsoid m_centralBodyShape;
        /**
         * Set on the first explicit dispose so the evaluators are closed only once.
         */
        private boolean m_isDisposed;
        private @Nonnull VectorEvaluator m_transmitterDisplacementRelativeToReceiverEvaluator;
        private @Nonnull VectorEvaluator m_receiverDisplacementRelativeToTransmitterEvaluator;
        private @Nonnull PointEvaluator m_transmitterPointEvaluator;
        private @Nonnull PointEvaluator m_receiverPointEvaluator;
        private @Nonnull LinkDelayEvaluator m_linkDelayEvaluator;
    }

    private boolean m_deepFadeOption;

    /**
     * Defaults to 0.1%, inside the (0, 1] range that getSignalPropagator requires.
     */
    private double m_fadeOutage = 0.001;

    /**
     * Defaults to 10% of the time, also inside (0, 1].
     */
    private double m_timeRefractivityGradient = 0.1;

    /**
     * Defaults to false, selecting the formulas that include the mu1 latitude term.
     */
    private boolean m_fadeDepthAverageAnnualWorstMonth;
}
