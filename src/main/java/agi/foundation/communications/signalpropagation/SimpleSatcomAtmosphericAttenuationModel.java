/*
 * Attenuates each signal on a link by an estimate of absorption in Earth's atmosphere. The
 * estimate is built from coefficient tables interpolated at the signal frequency, plus a water
 * vapor concentration and a surface temperature. The outer model holds those two scalar settings,
 * and getSignalPropagator has the evaluator group build a Propagator. The Propagator observes
 * transmitter and receiver points and displacements in Earth's fixed frame, and also holds a link
 * delay evaluator and evaluators for both scalars. On each propagate call it finds where the line
 * between the two ends grazes the Earth, and reduces signal power only when that path is low
 * enough and not below the horizon; otherwise the signals pass through unchanged.
 */
package agi.foundation.communications.signalpropagation;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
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
import agi.foundation.communications.numericalmethods.Interpolation;
import agi.foundation.communications.signalpropagation.data.GACoeff;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.ILocationPointService;
import agi.foundation.geometry.LinkDelayEvaluator;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.ScalarDependentOnServiceProvider;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * 
 * A signal propagation model that attenuates signals due to absorption by atmospheric gases to represent atmospheric loss in a satellite communications link.
 * 
 * Limitations of model:
 *  - Does not account for rain and/or cloud attenuation.
 *	- Only accounts for the atmosphere of Earth.
 */
public class SimpleSatcomAtmosphericAttenuationModel extends SignalPropagationModel {

    /**
     * Initializes a new instance of the {@link SimpleSatcomAtmosphericAttenuationModel} class.
     */
    public SimpleSatcomAtmosphericAttenuationModel() {
    }

    /**
     * Initializes a new instance of the {@link SimpleSatcomAtmosphericAttenuationModel} class as a copy of an
     * existing {@link SimpleSatcomAtmosphericAttenuationModel}.
     *
     * @param other The existing object to copy.
     * @param context Manages the copy. For more information, see {@link DefinitionalObject}.
     */
    protected SimpleSatcomAtmosphericAttenuationModel(@Nonnull SimpleSatcomAtmosphericAttenuationModel other,
            @Nonnull CopyContext context) {
        // After the base copy, both scalar settings are passed through context.updateReference, so
        // the new model refers to whatever the context maps them to.
        super(other, context);

        m_waterVaporConcentration = context.updateReference(other.m_waterVaporConcentration);
        m_surfaceTemperature = context.updateReference(other.m_surfaceTemperature);
    }

    @Override
    public Object clone(CopyContext context) {
        return new SimpleSatcomAtmosphericAttenuationModel(this, context);
    }

    /**
     * Definitions match only when the other model is this type, both scalar settings have the same
     * definition, and the type-specific overload below agrees. The final call resolves to that
     * overload because otherModel has this class as its static type.
     */
    @Override
    protected final boolean checkForSameDefinition(SignalPropagationModel other) {
        SimpleSatcomAtmosphericAttenuationModel otherModel =
                other instanceof SimpleSatcomAtmosphericAttenuationModel ? (SimpleSatcomAtmosphericAttenuationModel) other
                        : null;

        return otherModel != null &&
               areSameDefinition(m_waterVaporConcentration, otherModel.m_waterVaporConcentration) &&
               areSameDefinition(m_surfaceTemperature, otherModel.m_surfaceTemperature) &&
               checkForSameDefinition(otherModel);
    }

    /**
     * Performs subclass-specific tests of equality, comparing property values to determine whether the definitions of the two objects match.
     *
     * @param other The other object used in the comparison.
     * @return true if the other object is exactly of type {@link SimpleSatcomAtmosphericAttenuationModel}; otherwise, false.
     */
    protected boolean checkForSameDefinition(SimpleSatcomAtmosphericAttenuationModel other) {
        // The exact class check means a subclass instance never matches here, so a subclass that
        // adds state must override this to compare its own properties.
        return other != null && other.getClass() == SimpleSatcomAtmosphericAttenuationModel.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Combines a fixed seed with the base hash and the definition hashes of both scalars.
        // These are the same values compared in checkForSameDefinition, so equal definitions give
        // equal hashes.
        return HashCode.combine(
                987661,
                super.computeCurrentDefinitionHashCode(),
                DefinitionalObject.getDefinitionHashCode(m_waterVaporConcentration),
                DefinitionalObject.getDefinitionHashCode(m_surfaceTemperature));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        // Reports both scalar settings as dependencies, in addition to whatever the base class
        // enumerates.
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_waterVaporConcentration);
        enumerator.enumerate(m_surfaceTemperature);
    }

    /**
     * Gets the central body this model is interacting with.
     * This value is assumed to always be the Celestial Facet's Earth.
     */
    @Nonnull
    public final CentralBody getCentralBody() {
        // Looked up from the facet in the current context on every call; the Propagator reads the
        // Earth shape from it once, at construction.
        return CentralBodiesFacet.getFromContext().getEarth();
    }

    /**
     * Gets the maximum altitude that the atmospheric propagation model supports.
     * This value is assumed to be a constant 50km from the surface of Earth.
     */
    public final double getMaximumAltitude() {
        // The Propagator uses this as the grazing-height cutoff in metres: a path whose grazing
        // point is at or above 50000 m gets no attenuation.
        return (50000.0);
    }
    /**
     * Mean water vapor density, defaulting to a constant. Any value it evaluates to must lie in 0
     * to 100 inclusive, or propagate throws.
     */
    private ScalarDependentOnServiceProvider m_waterVaporConcentration = ScalarDependentOnServiceProvider.toScalarDependentOnServiceProvider(7.5);

    /**
     * Gets the mean density of water vapor in the atmosphere.
     * The default is 7.5.
     */
    public final ScalarDependentOnServiceProvider getWaterVaporConcentration() {
        return m_waterVaporConcentration;
    }

    /**
     * Throws if the object is frozen, so the setting can only change before freezing; propagators
     * built earlier keep the evaluator they already created.
     */
    public final void setWaterVaporConcentration(ScalarDependentOnServiceProvider value) {
        throwIfFrozen();
        m_waterVaporConcentration = value;
    }

    /**
     * Surface temperature in kelvin. Evaluated values must lie in 173.15 to 373.15 K inclusive,
     * and the loss formula uses the value in Celsius, so this default enters as 20.
     */
    private ScalarDependentOnServiceProvider m_surfaceTemperature = ScalarDependentOnServiceProvider.toScalarDependentOnServiceProvider(
            293.15);

    /**
     * Gets surface Temperature of Earth in Kelvin.
     * The default is {@code 293.15} (20 degrees C).
     */
    public final ScalarDependentOnServiceProvider getSurfaceTemperature() {
        return m_surfaceTemperature;
    }

    /**
     * Like the water vapor setter: throws when frozen, and only affects propagators created
     * afterward.
     */
    public final void setSurfaceTemperature(ScalarDependentOnServiceProvider value) {
        throwIfFrozen();
        m_surfaceTemperature = value;
    }

    @Override
    public SignalPropagator getSignalPropagator(EvaluatorGroup group, IServiceProvider link) {
        // Both arguments are checked up front, so a null fails here with the parameter name rather
        // than later inside the callback.
        if (group == null) {
            throw new ArgumentNullException("group");
        }
        if (link == null) {
            throw new ArgumentNullException("link");
        }

        // Creation goes through the group with a callback, so the group manages the resulting
        // evaluator; the callback simply forwards the group and link it receives to
        // createSignalPropagator.
        return group.createEvaluator(
                new EvaluatorGroup.Callback1<SignalPropagator, IServiceProvider>(this, "createSignalPropagator", EvaluatorGroup.class,
                        IServiceProvider.class) {
                    @Override
                    public SignalPropagator invoke(EvaluatorGroup evalGroup, IServiceProvider linkParam) {
                        return createSignalPropagator(evalGroup, linkParam);
                    }
                }, link
        );
    }

    @Nonnull
    private SignalPropagator createSignalPropagator(@Nonnull EvaluatorGroup group, @Nonnull IServiceProvider link) {
        // The link service supplies both ends, both displacement vectors and the delay. All
        // geometry is observed in Earth's fixed frame so that grazing and elevation can be
        // computed against the Earth ellipsoid.
        ILinkService linkService = LinkHelper.getLinkService(link);
        ReferenceFrame targetFixedFrame = getCentralBody().getFixedFrame();
        // Displacements are observed in both directions because the grazing computation takes one
        // from each end.
        VectorEvaluator transmitterDisplacementRelativeToReceiverEvaluator =
                GeometryTransformer.observeVector(
                        linkService.getTransmitterDisplacementRelativeToReceiver(),
                        targetFixedFrame.getAxes(),
                        group);
        VectorEvaluator receiverDisplacementRelativeToTransmitterEvaluator =
                GeometryTransformer.observeVector(
                        linkService.getReceiverDisplacementRelativeToTransmitter(),
                        targetFixedFrame.getAxes(),
                        group);

        // Each end of the link must provide a location point service; its point is then observed
        // in the fixed frame below.
        Point transmitterLocationPoint =
                ServiceHelper.getService(new TypeLiteral<ILocationPointService>() {}, linkService.getTransmitter()).getLocationPoint();
        Point receiverLocationPoint =
                ServiceHelper.getService(new TypeLiteral<ILocationPointService>() {}, linkService.getReceiver()).getLocationPoint();

        PointEvaluator transmitterPointEvaluator = GeometryTransformer.observePoint(
                transmitterLocationPoint,
                targetFixedFrame,
                group);
        PointEvaluator receiverPointEvaluator = GeometryTransformer.observePoint(receiverLocationPoint, targetFixedFrame,
                group);

        // This delay evaluator supplies the adjusted date at which the transmitter-side evaluators
        // are sampled in isAvailable and propagate.
        LinkDelayEvaluator offsetToTransmissionTimeEvaluator = linkService.getOffsetToTransmissionTimeEvaluator(group);

        // The scalar evaluators are built now but evaluated only inside propagate, where their
        // values are range-checked.
        ScalarEvaluator waterVaporConcentrationEvaluator = m_waterVaporConcentration.getEvaluator(group, link);
        ScalarEvaluator surfaceTemperatureEvaluator = m_surfaceTemperature.getEvaluator(group, link);
        // The argument order differs from the order used above: the
        // receiver-relative-to-transmitter displacement comes first, matching the Propagator
        // constructor's parameter order.
        return new Propagator(
                group,
                this,
                receiverDisplacementRelativeToTransmitterEvaluator,
                transmitterPointEvaluator,
                transmitterDisplacementRelativeToReceiverEvaluator,
                receiverPointEvaluator,
                offsetToTransmissionTimeEvaluator,
                waterVaporConcentrationEvaluator,
                surfaceTemperatureEvaluator);
    }

    private static void validateWaterVaporConcentrationValue(double waterVaporConcentration) {
        // Accepts 0 through 100 inclusive. For example, 7.5 passes, while -1 or 120 throws
        // PropertyInvalidException naming WaterVaporConcentration.
        if ((waterVaporConcentration < 0.0) || (waterVaporConcentration > 100.0)) {
            throw new PropertyInvalidException("WaterVaporConcentration", Localization.getSimpleSatcomWaterVaporOutOfRange());
        }
    }

    private static void validateSurfaceTemperatureValue(double surfaceTemperature) {
        // Accepts 173.15 through 373.15 K inclusive, that is -100 to 100 degrees Celsius. For
        // example, 293.15 passes, while 400 throws.
        if ((surfaceTemperature < 173.15) || (surfaceTemperature > 373.15)) {
            throw new PropertyInvalidException("SurfaceTemperature", Localization.getSimpleSatcomTemperatureOutOfRange());

        }
    }

    /**
     * Per-link evaluator that owns the observed geometry, the link delay and the two scalar
     * evaluators, and applies the attenuation at a given time.
     */
    private static final class Propagator extends SignalPropagator {

        public Propagator(
                @Nonnull EvaluatorGroup group,
                @Nonnull SimpleSatcomAtmosphericAttenuationModel model,
                @Nonnull VectorEvaluator receiverDisplacementRelativeToTransmitterEvaluator,
                @Nonnull PointEvaluator transmitterPointEvaluator,
                @Nonnull VectorEvaluator transmitterDisplacementRelativeToReceiverEvaluator,
                @Nonnull PointEvaluator receiverPointEvaluator,
                @Nonnull LinkDelayEvaluator linkDelayEvaluator,
                @Nonnull ScalarEvaluator waterVaporConcentrationEvaluator,
                @Nonnull ScalarEvaluator surfaceTemperatureEvaluator) {
            // All seven evaluators are required, and each null is rejected by name before any
            // field is set.
            super(group);

            if (receiverDisplacementRelativeToTransmitterEvaluator == null) {
                throw new ArgumentNullException("receiverDisplacementRelativeToTransmitterEvaluator");
            }
            if (transmitterPointEvaluator == null) {
                throw new ArgumentNullException("transmitterPointEvaluator");
            }
            if (transmitterDisplacementRelativeToReceiverEvaluator == null) {
                throw new ArgumentNullException("transmitterDisplacementRelativeToReceiverEvaluator");
            }
            if (receiverPointEvaluator == null) {
                throw new ArgumentNullException("receiverPointEvaluator");
            }
            if (linkDelayEvaluator == null) {
                throw new ArgumentNullException("linkDelayEvaluator");
            }
            if (waterVaporConcentrationEvaluator == null) {
                throw new ArgumentNullException("waterVaporConcentrationEvaluator");
            }
            if (surfaceTemperatureEvaluator == null) {
                throw new ArgumentNullException("surfaceTemperatureEvaluator");
            }

            // The Earth shape and the altitude cutoff are captured once here, so later changes to
            // the context do not affect this propagator.
            m_centralBodyShape = model.getCentralBody().getShape();
            m_maxAltitude = model.getMaximumAltitude();
            m_transmitterDisplacementRelativeToReceiverEvaluator = transmitterDisplacementRelativeToReceiverEvaluator;
            m_receiverDisplacementRelativeToTransmitterEvaluator = receiverDisplacementRelativeToTransmitterEvaluator;
            m_transmitterPointEvaluator = transmitterPointEvaluator;
            m_receiverPointEvaluator = receiverPointEvaluator;
            m_linkDelayEvaluator = linkDelayEvaluator;
            m_waterVaporConcentrationEvaluator = waterVaporConcentrationEvaluator;
            m_surfaceTemperatureEvaluator = surfaceTemperatureEvaluator;
        }

        private Propagator(@Nonnull Propagator other, @Nonnull CopyContext context) {
            super(other, context);

            // Plain values are copied directly. Evaluator fields are copied first and then
            // remapped in updateEvaluatorReferences, which keeps evaluator remapping in one place.
            m_centralBodyShape = context.updateReference(other.m_centralBodyShape);
            m_maxAltitude = other.m_maxAltitude;
            m_transmitterDisplacementRelativeToReceiverEvaluator = other.m_transmitterDisplacementRelativeToReceiverEvaluator;
            m_receiverDisplacementRelativeToTransmitterEvaluator = other.m_receiverDisplacementRelativeToTransmitterEvaluator;
            m_transmitterPointEvaluator = other.m_transmitterPointEvaluator;
            m_receiverPointEvaluator = other.m_receiverPointEvaluator;
            m_linkDelayEvaluator = other.m_linkDelayEvaluator;
            m_waterVaporConcentrationEvaluator = other.m_waterVaporConcentrationEvaluator;
            m_surfaceTemperatureEvaluator = other.m_surfaceTemperatureEvaluator;

            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context) {
            // Each evaluator is replaced by the context's mapping for it, so a copied propagator
            // refers to the evaluators that belong to the copy.
            m_transmitterDisplacementRelativeToReceiverEvaluator =
                    context.updateReference(m_transmitterDisplacementRelativeToReceiverEvaluator);
            m_receiverDisplacementRelativeToTransmitterEvaluator =
                    context.updateReference(m_receiverDisplacementRelativeToTransmitterEvaluator);
            m_transmitterPointEvaluator = context.updateReference(m_transmitterPointEvaluator);
            m_receiverPointEvaluator = context.updateReference(m_receiverPointEvaluator);
            m_linkDelayEvaluator = context.updateReference(m_linkDelayEvaluator);
            m_waterVaporConcentrationEvaluator = context.updateReference(m_waterVaporConcentrationEvaluator);
            m_surfaceTemperatureEvaluator = context.updateReference(m_surfaceTemperatureEvaluator);
        }

        @Override
        public Object clone(CopyContext context) {
            return new Propagator(this, context);
        }

        @Override
        protected void dispose(boolean disposing) {
            // The flag makes disposal idempotent: the first call with disposing true closes all
            // seven evaluators, and later calls do nothing.
            if (!m_isDisposed && disposing) {
                m_isDisposed = true;
                m_transmitterDisplacementRelativeToReceiverEvaluator.close();
                m_receiverDisplacementRelativeToTransmitterEvaluator.close();
                m_transmitterPointEvaluator.close();
                m_receiverPointEvaluator.close();
                m_linkDelayEvaluator.close();
                m_waterVaporConcentrationEvaluator.close();
                m_surfaceTemperatureEvaluator.close();
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection desiredInterval) {
            // Receiver-side evaluators are intersected over the requested interval.
            // Transmitter-side evaluators are checked over all time, because they are sampled at
            // delay-adjusted dates that may fall outside that interval.
            TimeIntervalCollection receiverTransmitterIntervals =
                    EvaluatorHelper.getAvailabilityIntervals(
                            desiredInterval,
                            m_transmitterDisplacementRelativeToReceiverEvaluator,
                            m_receiverPointEvaluator,
                            m_waterVaporConcentrationEvaluator,
                            m_surfaceTemperatureEvaluator);
            TimeIntervalCollection dependencyIntervals =
                    EvaluatorHelper.getAvailabilityIntervals(
                            TimeIntervalCollection.getInfinite(),
                            m_transmitterPointEvaluator,
                            m_receiverDisplacementRelativeToTransmitterEvaluator);
            // The delay evaluator relates the transmitter-side availability to the receiver-side
            // intervals. The result is intersected with those intervals, so that both ends and the
            // delay are all available.
            return receiverTransmitterIntervals.intersect(
                    m_linkDelayEvaluator.getAvailability(receiverTransmitterIntervals, dependencyIntervals));
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date) {
            // The receiver-side evaluators and the delay are checked at the given date first. Only
            // then is the delay used to adjust the date for the transmitter-side check, because
            // adjusting needs the delay to be available.
            if (EvaluatorHelper.allEvaluatorsAreAvailable(
                    date,
                    m_transmitterDisplacementRelativeToReceiverEvaluator,
                    m_receiverPointEvaluator,
                    m_linkDelayEvaluator,
                    m_waterVaporConcentrationEvaluator,
                    m_surfaceTemperatureEvaluator)) {
                return EvaluatorHelper.allEvaluatorsAreAvailable(
                        m_linkDelayEvaluator.adjustDate(date, false),
                        m_transmitterPointEvaluator,
                        m_receiverDisplacementRelativeToTransmitterEvaluator);
            }
            return false;
        }

        @Override
        public boolean getIsThreadSafe() {
            // The propagator counts as thread safe only if every one of its seven evaluators is.
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(new IThreadAware[] {
                    m_receiverDisplacementRelativeToTransmitterEvaluator,
                    m_transmitterDisplacementRelativeToReceiverEvaluator,
                    m_transmitterPointEvaluator,
                    m_receiverPointEvaluator,
                    m_linkDelayEvaluator,
                    m_waterVaporConcentrationEvaluator,
                    m_surfaceTemperatureEvaluator});
        }

        @Override
        public SignalCollection propagate(@Nonnull JulianDate time, SignalCollection signals) {
            // The adjusted date is passed along with the original time, so the grazing computation
            // can sample each side's geometry at its own date.
            JulianDate adjustedTime = m_linkDelayEvaluator.adjustDate(time, false);

            CommunicationUtilities.GrazingLocationResult grazing =
                    CommunicationUtilities.computeGrazingLocation(
                            adjustedTime, time, m_centralBodyShape, m_transmitterPointEvaluator, m_receiverPointEvaluator,
                            m_receiverDisplacementRelativeToTransmitterEvaluator,
                            m_transmitterDisplacementRelativeToReceiverEvaluator );
            Cartographic grazingLocation = grazing.getGrazingLocation();

            // Paths whose grazing point is at or above the 50000 m cutoff skip the rest of the
            // method and return the signals unchanged.
            if (grazingLocation.getHeight() < m_maxAltitude) {
                // For the elevation angle calculation (using a SatCom model approach). satellite elevation angle can
                // be negative therefore displacement from ground station to satellite is used.
                Cartographic lowPosition = grazing.getLowPositionCartographic();
                // The elevation is that of the direction from the low end toward the apparent high
                // end, measured at the low end's cartographic position. It is in radians, since it
                // is passed to Math.sin below.
                double signalElevation =
                        CommunicationUtilities.computeElevationAngle(lowPosition,
                                grazing.getApparentHighPositionDisplacementRelativeToLowPosition().normalize());

                // Attenuation applies only when the lower end is below 5000 m and the elevation is
                // at least -0.0001 rad. That small tolerance lets a path just at the horizon still
                // count; otherwise the signals pass through.
                if (lowPosition.getHeight() < maximumAtmosphericAltitude && signalElevation >= -0.0001) {
                    // The scalars are sampled at the unadjusted time and validated once per call,
                    // and the same values are used for every signal in the collection.
                    double surfaceTemperature = m_surfaceTemperatureEvaluator.evaluate(time);
                    validateSurfaceTemperatureValue(surfaceTemperature);
                    // For example, the default 293.15 K gives 20 here.
                    final double surfaceTemperatureCelsius = (surfaceTemperature - 273.15);
                    // The sine of elevation sets the slant factor in the loss formula: near 1
                    // overhead and near 0 at the horizon.
                    final double sinTheta = Math.sin(signalElevation);
                    // Radius in kilometres, used in the slant-path term of the loss formula below.
                    final double earthRadiusKm = 8500.0;

                    double waterVaporConcentration = m_waterVaporConcentrationEvaluator.evaluate(time);
                    validateWaterVaporConcentrationValue(waterVaporConcentration);

                    // Every signal stays in the collection and is replaced by its attenuated
                    // version.
                    signals = signals.modifySignalsWithoutRemoval(new SignalModificationMethod() {
                        @Override
                        public Signal invoke(Signal signal) {
                            final double hertzPerGigahertz = 1.0e9;
                            // Frequency in hertz is converted to gigahertz, the unit of the
                            // frequency table.
                            double frequencyGhz = signal.getFrequency() / hertzPerGigahertz;

                            // Each of the six coefficients is power-interpolated against the same
                            // frequency table at this signal's frequency.
                            double a = Interpolation.powerInterpolation(frequencyGhz, s_freqTable, s_aTable);
                            double b = Interpolation.powerInterpolation(frequencyGhz, s_freqTable, s_bTable);
                            double c = Interpolation.powerInterpolation(frequencyGhz, s_freqTable, s_cTable);
                            double alpha = Interpolation.powerInterpolation(frequencyGhz, s_freqTable, s_alphaTable);
                            double beta = Interpolation.powerInterpolation(frequencyGhz, s_freqTable, s_betaTable);
                            double zeta = Interpolation.powerInterpolation(frequencyGhz, s_freqTable, s_zetaTable);

                            // Both terms are linear in water vapor concentration and in Celsius
                            // temperature.
                            double Ad = a + (b * waterVaporConcentration) - (c * surfaceTemperatureCelsius);
                            double Ao2 = alpha + (beta * waterVaporConcentration) - (zeta * surfaceTemperatureCelsius);

                            // The loss in dB is 2*Ao2 / (sqrt(s^2 + 2*(Ao2/Ad)/R) + s), where s is
                            // the sine of elevation and R is the radius above. Overhead, s is 1
                            // and the square root is about 1, so the loss is about Ao2 dB. At the
                            // horizon, s is 0 and the loss becomes sqrt(2*Ao2*Ad*R) dB.
                            // fromDecibels then turns dB into a power ratio; for example, 3 dB
                            // becomes about 2.
                            double totalAtmosphericLoss = CommunicationAnalysis.fromDecibels(
                                    2.0 * Ao2 / (Math.sqrt((sinTheta * sinTheta) + 2 * (Ao2 / Ad) / earthRadiusKm) + sinTheta));

                            // A ratio below 1 would mean a negative loss, so clamping it to 1
                            // keeps the step from amplifying the signal.
                            if (totalAtmosphericLoss < 1.0) {
                                totalAtmosphericLoss = 1.0;
                            }
                            // The applied gain is the reciprocal of the loss ratio, so a ratio of
                            // 2 halves the signal power.
                            return signal.applyGain(1.0 / totalAtmosphericLoss);
                        }
                    });
                }
            }
            return signals;
        }

        /**
         * Altitude cutoff in metres for the lower end of the link; it is separate from, and
         * smaller than, the 50000 m grazing-height cutoff.
         */
        private static final double maximumAtmosphericAltitude = (5000.0);

        /**
         * The coefficient tables run in parallel with this frequency table, and each one is
         * interpolated at the same frequency.
         */
        private static final double[] s_freqTable =
                GACoeff.FreqTable;
        private static final double[] s_aTable =
                GACoeff.ATable;
        private static final double[] s_bTable =
                GACoeff.BTable;
        private static final double[] s_cTable =
                GACoeff.CTable;
        private static final double[] s_alphaTable =
                GACoeff.AlphaTable;
        private static final double[] s_betaTable =
                GACoeff.BetaTable;
        private static final double[] s_zetaTable =
                GACoeff.ZetaTable;

        /**
         * Earth ellipsoid that the grazing computation works against.
         */
        @Nonnull
        private Ellipsoid m_centralBodyShape;
        /**
         * Grazing-height cutoff taken from getMaximumAltitude at construction.
         */
        private double m_maxAltitude;

        /**
         * Set by the first disposal so that the evaluators are closed at most once.
         */
        private boolean m_isDisposed;
        /**
         * The receiver point, the transmitter-relative-to-receiver displacement and the scalars
         * are sampled at the given date; the transmitter point and the
         * receiver-relative-to-transmitter displacement are sampled at the delay-adjusted date.
         */
        @Nonnull
        private VectorEvaluator m_transmitterDisplacementRelativeToReceiverEvaluator;
        @Nonnull
        private VectorEvaluator m_receiverDisplacementRelativeToTransmitterEvaluator;
        private PointEvaluator m_transmitterPointEvaluator;
        @Nonnull
        private PointEvaluator m_receiverPointEvaluator;
        @Nonnull
        private LinkDelayEvaluator m_linkDelayEvaluator;
        @Nonnull
        private ScalarEvaluator m_waterVaporConcentrationEvaluator;
        @Nonnull
        private ScalarEvaluator m_surfaceTemperatureEvaluator;
    }
}
