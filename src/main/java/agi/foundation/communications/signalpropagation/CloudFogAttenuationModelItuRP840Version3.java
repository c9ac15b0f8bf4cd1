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
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.UnitCartesian;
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
import agi.foundation.internal.MathUtilities;
import agi.foundation.time.IAvailability;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Attenuation of signals by one cloud or fog layer on Earth, applied along the grazing portion of
 * a link. The layer is bounded by ellipsoids at the ceiling altitude and at the ceiling plus the
 * thickness.
 */
@Deprecated
public class CloudFogAttenuationModelItuRP840Version3 extends SignalPropagationModel
{
    // --------------------------------------------------------------------------
    // Constructors
    // --------------------------------------------------------------------------

    /**
     * Creates a new instance of the CloudFogAttenuationModelItuRP840Version3 class
     * with default property values.
     */
    public CloudFogAttenuationModelItuRP840Version3()
    {
    }

    /**
     * Initializes a new CloudFogAttenuationModelItuRP840Version3 instance that is a deep copy of the specified CloudFogAttenuationModelItuRP840Version3.
     * This constructor is intended for derived types. Neither the caller, nor the implementation, should call this constructor directly
     * except from a Clone method.
     *
     * @param existingInstance The instance to copy from.
     * @param context A cloning context, responsible for ensuring deep copies operate correctly.
     */
    protected CloudFogAttenuationModelItuRP840Version3(@Nonnull CloudFogAttenuationModelItuRP840Version3 existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        
        // The flag is a primitive and is copied directly. The scalar properties go through the
        // context, so that shared scalars are cloned only once.
        m_evaluateCloudsFogOnTransmitterClock = existingInstance.m_evaluateCloudsFogOnTransmitterClock;
    
        m_cloudCeiling = context.updateReference(existingInstance.m_cloudCeiling);
        m_cloudLayerThickness = context.updateReference(existingInstance.m_cloudLayerThickness);
        m_cloudTemperature = context.updateReference(existingInstance.m_cloudTemperature);
        m_cloudLiquidWaterDensity = context.updateReference(existingInstance.m_cloudLiquidWaterDensity);
    }
    
    /**
     * Creates a new CloudFogAttenuationModelItuRP840Version3 instance that is a deep copy of the current instance.
     *
     * @param context The copy context to use while cloning.
     * The purpose of the context is to ensure that the same item is only cloned once,
     * and so that a cloned instance may reference other cloned objects.
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new CloudFogAttenuationModelItuRP840Version3(this, context);
    }

    /**
     * Checks whether the current instance is the same definition as the specified DefinitionalObject for the purpose of the definition hash code.
     *
     * @param obj An DefinitionalObject to compare to the current instance.
     * @return true if the current instance is the same definition as the specified DefinitionalObject; otherwise, false.
     */
    @Override
    protected final boolean checkForSameDefinition(SignalPropagationModel obj)
    {
        // Every property, including the clock flag, takes part in the comparison, matching the
        // hash computed below.
        CloudFogAttenuationModelItuRP840Version3 typedObj = obj instanceof CloudFogAttenuationModelItuRP840Version3 ? (CloudFogAttenuationModelItuRP840Version3)obj : null;
        return (typedObj != null) &&
        areSameDefinition(m_evaluateCloudsFogOnTransmitterClock, typedObj.m_evaluateCloudsFogOnTransmitterClock) &&
        areSameDefinition(m_cloudCeiling, typedObj.m_cloudCeiling) && 
            areSameDefinition(m_cloudLayerThickness, typedObj.m_cloudLayerThickness) && 
            areSameDefinition(m_cloudTemperature, typedObj.m_cloudTemperature) && 
            areSameDefinition(m_cloudLiquidWaterDensity, typedObj.m_cloudLiquidWaterDensity) && 
        checkForSameDefinition(typedObj);
    }

    /**
     * Checks whether the current instance is the same definition as the specified CloudFogAttenuationModelItuRP840Version3 for the purpose of the definition hash code.
     *
     * @param obj An CloudFogAttenuationModelItuRP840Version3 to compare to the current instance.
     * @return true if the current instance is the same definition as the specified CloudFogAttenuationModelItuRP840Version3; otherwise, false.
     */
    protected boolean checkForSameDefinition(CloudFogAttenuationModelItuRP840Version3 obj)
    {
        // Only this exact class counts as the same definition. A subclass must override this to
        // compare as equal.
        return (obj != null) && (obj.getClass() == CloudFogAttenuationModelItuRP840Version3.class);
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // This must include the same fields compared in checkForSameDefinition, or equal
        // definitions could hash differently.
        return HashCode.combine(7839303,
                super.computeCurrentDefinitionHashCode(),
                getDefinitionHashCode(m_evaluateCloudsFogOnTransmitterClock),
                DefinitionalObject.getDefinitionHashCode(m_cloudCeiling),
                DefinitionalObject.getDefinitionHashCode(m_cloudLayerThickness),
                DefinitionalObject.getDefinitionHashCode(m_cloudTemperature),
                DefinitionalObject.getDefinitionHashCode(m_cloudLiquidWaterDensity));
    }

    // --------------------------------------------------------------------------
    // Advanced / Internal
    // --------------------------------------------------------------------------

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
        // Only the four scalar properties are enumerated. The clock flag is a plain boolean and
        // has nothing to enumerate.
        enumerator.enumerate(m_cloudCeiling);
        enumerator.enumerate(m_cloudLayerThickness);
        enumerator.enumerate(m_cloudTemperature);
        enumerator.enumerate(m_cloudLiquidWaterDensity);
    }

    // --------------------------------------------------------------------------
    // Model Properties
    // --------------------------------------------------------------------------

    /**
     * Gets the central body considered by the model.
     */
    @Nonnull
    public final CentralBody getCentralBody()
    {
        // Always the Earth from the current CentralBodiesFacet context, not a configurable body.
        return CentralBodiesFacet.getFromContext().getEarth();
    }

    /**
     * Gets the maximum altitude (in meters) supported by the model.
     */
    public final double getMaximumAltitude()
    {
        return MaximumAltitudeValue;
    }

    // -----------------------------------
    //
    // CloudCeiling
    //
    // -----------------------------------

    /**
     * Gets the altitude (in meters) of the cloud ceiling
     * with respect to the central body ellipsoid.
     *
     * @defaultValue 3000 m
     */
    public final ScalarDependentOnServiceProvider getCloudCeiling()
    {
        return m_cloudCeiling;
    }
    /**
     * Sets the altitude (in meters) of the cloud ceiling
     * with respect to the central body ellipsoid.
     *
     * @defaultValue 3000 m
     */
    public final void setCloudCeiling(ScalarDependentOnServiceProvider value)
    {
        throwIfFrozen();
        m_cloudCeiling = value;
    }

    private static void validateCloudCeilingValue(double value)
    {
        // Allowed range for the ceiling is 0 m to 20000 m inclusive. Negative values are rejected.
        if ((value < 0) || (value > MaximumAltitudeValue))
        {
            throw new PropertyInvalidException("CloudCeiling", Localization.cloudLayerBoundariesOutOfRange(MaximumAltitudeValue));
        }
    }

    /**
     * Default ceiling is 3000 m, as a constant scalar.
     */
    private ScalarDependentOnServiceProvider m_cloudCeiling = ScalarDependentOnServiceProvider.toScalarDependentOnServiceProvider(3.0e3);

    // -----------------------------------
    //
    // CloudLayerThickness
    //
    // -----------------------------------

    /**
     * Gets the total vertical extent (thickness) in meters of the cloud layer
     * above the cloud ceiling altitude.
     *
     * @defaultValue 500 m
     */
    public final ScalarDependentOnServiceProvider getCloudLayerThickness()
    {
        return m_cloudLayerThickness;
    }
    /**
     * Sets the total vertical extent (thickness) in meters of the cloud layer
     * above the cloud ceiling altitude.
     *
     * @defaultValue 500 m
     */
    public final void setCloudLayerThickness(ScalarDependentOnServiceProvider value)
    {
        throwIfFrozen();
        m_cloudLayerThickness = value;
    }

    private static void validateCloudLayerThicknessValue(double value)
    {
        // Thickness has the same 0 m to 20000 m bounds as the ceiling, checked independently of
        // it.
        if ((value < 0) || (value > MaximumAltitudeValue))
        {
            throw new PropertyInvalidException("CloudLayerThickness", Localization.cloudLayerBoundariesOutOfRange(MaximumAltitudeValue));
        }
    }

    /**
     * Default thickness is 500 m, so the default layer spans 3000 m to 3500 m.
     */
    private ScalarDependentOnServiceProvider m_cloudLayerThickness = ScalarDependentOnServiceProvider.toScalarDependentOnServiceProvider(5.0e2);

    // -----------------------------------
    //
    // CloudTemperature
    //
    // -----------------------------------

    /**
     * Gets the absolute cloud temperature (in Kelvin) with representative values such as 273 K for fog and mist
     * and 200 K over hail at similar surface temperatures.
     *
     * @defaultValue 273.15 K
     */
    public final ScalarDependentOnServiceProvider getCloudTemperature()
    {
        return m_cloudTemperature;
    }
    /**
     * Sets the absolute cloud temperature (in Kelvin) with representative values such as 273 K for fog and mist
     * and 200 K over hail at similar surface temperatures.
     *
     * @defaultValue 273.15 K
     */
    public final void setCloudTemperature(ScalarDependentOnServiceProvider value)
    {
        throwIfFrozen();
        m_cloudTemperature = value;
    }

    private static final double MinimumCloudTemperature = 173.15;

    private static final double MaximumCloudTemperature = 373.15;

    private static void validateCloudTemperatureValue(double value)
    {
        // Allowed range is 173.15 K to 373.15 K inclusive.
        if ((value < MinimumCloudTemperature) || (value > MaximumCloudTemperature))
        {
            throw new PropertyInvalidException("CloudTemperature", Localization.cloudTemperatureOutOfRange(MinimumCloudTemperature, MaximumCloudTemperature));
        }
    }

    /**
     * Default temperature is 273.15 K, which gives Theta of about 0.0983 in computeAttenuation.
     */
    private ScalarDependentOnServiceProvider m_cloudTemperature = ScalarDependentOnServiceProvider.toScalarDependentOnServiceProvider(273.15);

    // -----------------------------------
    //
    // CloudLiquidWaterDensity
    //
    // -----------------------------------

    /**
     * Gets the liquid water density (in g/m<sup>3</sup>) of the cloud with representative values
     * such as 0.05 for clear air,
     * 0.5 for light fog,
     * 0.5 for rain when liquid water density is unknown, and
     * 1.0 for fog with heavy rain
     *
     * @defaultValue 7.5 g/m<sup>3</sup>
     */
    public final ScalarDependentOnServiceProvider getCloudLiquidWaterDensity()
    {
        return m_cloudLiquidWaterDensity;
    }
    /**
     * Sets the liquid water density (in g/m<sup>3</sup>) of the cloud with representative values
     * such as 0.05 for clear air,
     * 0.5 for light fog,
     * 0.5 for rain when liquid water density is unknown, and
     * 1.0 for fog with heavy rain
     *
     * @defaultValue 7.5 g/m<sup>3</sup>
     */
    public final void setCloudLiquidWaterDensity(ScalarDependentOnServiceProvider value)
    {
        throwIfFrozen();
        m_cloudLiquidWaterDensity = value;
    }

    private static final double MinimumCloudLiquidWaterDensity = 0.0;

    private static final double MaximumCloudLiquidWaterDensity = 100.0;

    private static void validateCloudLiquidWaterDensityValue(double value)
    {
        // Allowed range is 0 to 100 g/m^3 inclusive. A density of 0 gives zero attenuation.
        if ((value < MinimumCloudLiquidWaterDensity) || (value > MaximumCloudLiquidWaterDensity))
        {
            throw new PropertyInvalidException("CloudLiquidWaterDensity", Localization.cloudLiquidWaterDensityOutOfRange(MaximumCloudLiquidWaterDensity));
        }
    }

    /**
     * Default liquid water density is 7.5 g/m^3, as a constant scalar.
     */
    private ScalarDependentOnServiceProvider m_cloudLiquidWaterDensity = ScalarDependentOnServiceProvider.toScalarDependentOnServiceProvider(7.5);

    // -----------------------------------
    //
    // EvaluateCloudsFogOnTransmitterClock
    //
    // -----------------------------------

    /**
     * Gets a value indicating whether the cloud and fog properties are evaluated in the transmitter clock ({@code true}) or receiver clock ({@code false}).
     * When a link is defined with different clocks at each end, the propagation physics are defined at the transmission time.
     * Therefore, when this property is {@code true}, the cloud and fog properties associated with the transmit time
     * are used to compute signal propagation.
     *
     * @defaultValue {@code false}
     */
    public final boolean getEvaluateCloudsFogOnTransmitterClock()
    {
        return m_evaluateCloudsFogOnTransmitterClock;
    }
    /**
     * Sets a value indicating whether the cloud and fog properties are evaluated in the transmitter clock ({@code true}) or receiver clock ({@code false}).
     * When a link is defined with different clocks at each end, the propagation physics are defined at the transmission time.
     * Therefore, when this property is {@code true}, the cloud and fog properties associated with the transmit time
     * are used to compute signal propagation.
     *
     * @defaultValue {@code false}
     */
    public final void setEvaluateCloudsFogOnTransmitterClock(boolean value)
    {
        throwIfFrozen();
        m_evaluateCloudsFogOnTransmitterClock = value;
    }

    private boolean m_evaluateCloudsFogOnTransmitterClock = false;

    // --------------------------------------------------------------------------
    // IComputationalModel
    // --------------------------------------------------------------------------

    /**
     * Gets, or creates, a computational object to be used in the evaluation of the current model.
     *
     * @param group A collection of evaluators that can be reused if the requested evaluator has
     * already been created.
     * @param link A link service that provides the inputs for the evaluator.
     * @return The requested evaluator.
     * @remarks The {@link EvaluatorGroup} is also frequently used to determine the time at which
     * to evaluate the object.The cloud ceiling, cloud layer, cloud temperature, cloud liquid water
     * density, and central body state to be evaluated at the link transmit time, are evaluated at
     * the receiver clock time if {@link #getEvaluateCloudsFogOnTransmitterClock()} is {@code false}.
     */
    @Override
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

        // The group reuses an existing propagator for the same model and link instead of building
        // a new one.
        return group.createEvaluator(
                new EvaluatorGroup.Callback1<SignalPropagator, IServiceProvider>(this, "createSignalPropagator", EvaluatorGroup.class, IServiceProvider.class)
                {
                    public SignalPropagator invoke(EvaluatorGroup group, IServiceProvider link)
                    {
                        return createSignalPropagator(group, link);
                    }
                },
                link);
    }

    @Nonnull
    private SignalPropagator createSignalPropagator(@Nonnull EvaluatorGroup group, @Nonnull IServiceProvider link)
    {
        ILinkService linkService = LinkHelper.getLinkService(link);

        // Always the Earth's fixed frame, because getCentralBody always returns the Earth from the
        // current context.
        ReferenceFrame centralBodyFixedFrame = getCentralBody().getFixedFrame();

        // Observe the displacements in the central body fixed axes.
        VectorEvaluator transmitterDisplacementRelativeToReceiverEvaluator = GeometryTransformer.observeVector(linkService.getTransmitterDisplacementRelativeToReceiver(), centralBodyFixedFrame.getAxes(), group);
        VectorEvaluator receiverDisplacementRelativeToTransmitterEvaluator = GeometryTransformer.observeVector(linkService.getReceiverDisplacementRelativeToTransmitter(), centralBodyFixedFrame.getAxes(), group);

        // Both ends of the link must provide ILocationPointService, or no propagator can be built.
        Point transmitterLocationPoint = ServiceHelper.getService(new TypeLiteral<ILocationPointService>() {}, linkService.getTransmitter()).getLocationPoint();
        Point receiverLocationPoint = ServiceHelper.getService(new TypeLiteral<ILocationPointService>() {}, linkService.getReceiver()).getLocationPoint();

        PointEvaluator transmitterPointEvaluator = GeometryTransformer.observePoint(transmitterLocationPoint, centralBodyFixedFrame, group);
        PointEvaluator receiverPointEvaluator = GeometryTransformer.observePoint(receiverLocationPoint, centralBodyFixedFrame, group);

        LinkDelayEvaluator linkDelayEvaluator = linkService.getOffsetToTransmissionTimeEvaluator(group);

        // Pass in the clouds and fog properties that will be used once the propagation physics are starting to be evaluated.
        ScalarEvaluator cloudCeilingEvaluator = m_cloudCeiling.getEvaluator(group, link);
        ScalarEvaluator cloudLayerThicknessEvaluator = m_cloudLayerThickness.getEvaluator(group, link);
        ScalarEvaluator cloudTemperatureEvaluator = m_cloudTemperature.getEvaluator(group, link);
        ScalarEvaluator cloudLiquidWaterDensityEvaluator = m_cloudLiquidWaterDensity.getEvaluator(group, link);

        return new CloudFogAttenuationModelItuRP840Version3.Propagator(group, this, receiverDisplacementRelativeToTransmitterEvaluator, transmitterPointEvaluator, transmitterDisplacementRelativeToReceiverEvaluator, receiverPointEvaluator, linkDelayEvaluator, cloudCeilingEvaluator, cloudLayerThicknessEvaluator, cloudTemperatureEvaluator, cloudLiquidWaterDensityEvaluator);
    }

    /**
     * Evaluates the cloud and fog loss for one link. It owns and closes all the evaluators passed
     * to it.
     */
    private static final class Propagator extends SignalPropagator
    {
        public Propagator(
                @Nonnull EvaluatorGroup group,
                @Nonnull CloudFogAttenuationModelItuRP840Version3 model,
                @Nonnull VectorEvaluator receiverDisplacementRelativeToTransmitterEvaluator,
                @Nonnull PointEvaluator transmitterPointEvaluator,
                @Nonnull VectorEvaluator transmitterDisplacementRelativeToReceiverEvaluator,
                @Nonnull PointEvaluator receiverPointEvaluator,
                @Nonnull LinkDelayEvaluator linkDelayEvaluator,
                @Nonnull ScalarEvaluator cloudCeilingEvaluator,
                @Nonnull ScalarEvaluator cloudLayerThicknessEvaluator,
                @Nonnull ScalarEvaluator cloudTemperatureEvaluator,
                @Nonnull ScalarEvaluator cloudLiquidWaterDensityEvaluator)
        {
            super(group);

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
            if (cloudCeilingEvaluator == null)
            {
                throw new ArgumentNullException("cloudCeilingEvaluator");
            }
            if (cloudLayerThicknessEvaluator == null)
            {
                throw new ArgumentNullException("cloudLayerThicknessEvaluator");
            }
            if (cloudTemperatureEvaluator == null)
            {
                throw new ArgumentNullException("cloudTemperatureEvaluator");
            }
            if (cloudLiquidWaterDensityEvaluator == null)
            {
                throw new ArgumentNullException("cloudLiquidWaterDensityEvaluator");
            }

            // The Earth's shape is captured at construction time. It is used both for the grazing
            // location and for scaling the cloud ellipsoids.
            m_centralBodyShape = model.getCentralBody().getShape();
            // The flag is captured once. Changing it on the model afterward does not affect
            // propagators that have already been created.
            m_evaluateCloudsFogOnTransmitterClock = model.getEvaluateCloudsFogOnTransmitterClock();
            m_transmitterDisplacementRelativeToReceiverEvaluator = transmitterDisplacementRelativeToReceiverEvaluator;
            m_receiverDisplacementRelativeToTransmitterEvaluator = receiverDisplacementRelativeToTransmitterEvaluator;
            m_transmitterPointEvaluator = transmitterPointEvaluator;
            m_receiverPointEvaluator = receiverPointEvaluator;
            m_linkDelayEvaluator = linkDelayEvaluator;
            m_cloudCeilingEvaluator = cloudCeilingEvaluator;
            m_cloudLayerThicknessEvaluator = cloudLayerThicknessEvaluator;
            m_cloudTemperatureEvaluator = cloudTemperatureEvaluator;
            m_cloudLiquidWaterDensityEvaluator = cloudLiquidWaterDensityEvaluator;
        }

        private Propagator(@Nonnull Propagator existingInstance, @Nonnull CopyContext context)
        {
            super(existingInstance, context);
            
            m_centralBodyShape = context.updateReference(existingInstance.m_centralBodyShape);
        
            m_transmitterDisplacementRelativeToReceiverEvaluator = existingInstance.m_transmitterDisplacementRelativeToReceiverEvaluator;
            m_receiverDisplacementRelativeToTransmitterEvaluator = existingInstance.m_receiverDisplacementRelativeToTransmitterEvaluator;
            m_transmitterPointEvaluator = existingInstance.m_transmitterPointEvaluator;
            m_receiverPointEvaluator = existingInstance.m_receiverPointEvaluator;
            m_linkDelayEvaluator = existingInstance.m_linkDelayEvaluator;
            m_cloudCeilingEvaluator = existingInstance.m_cloudCeilingEvaluator;
            m_cloudLayerThicknessEvaluator = existingInstance.m_cloudLayerThicknessEvaluator;
            m_cloudTemperatureEvaluator = existingInstance.m_cloudTemperatureEvaluator;
            m_cloudLiquidWaterDensityEvaluator = existingInstance.m_cloudLiquidWaterDensityEvaluator;
            m_evaluateCloudsFogOnTransmitterClock = existingInstance.m_evaluateCloudsFogOnTransmitterClock;
            
            // The fields are copied first and then remapped through the context. That way,
            // evaluators shared with other cloned objects resolve to a single copy.
            updateEvaluatorReferences(context);
        }
        
        @Override
        public void updateEvaluatorReferences(CopyContext context)
        {
            m_transmitterDisplacementRelativeToReceiverEvaluator = context.updateReference(m_transmitterDisplacementRelativeToReceiverEvaluator);
            m_receiverDisplacementRelativeToTransmitterEvaluator = context.updateReference(m_receiverDisplacementRelativeToTransmitterEvaluator);
            m_transmitterPointEvaluator = context.updateReference(m_transmitterPointEvaluator);
            m_receiverPointEvaluator = context.updateReference(m_receiverPointEvaluator);
            m_linkDelayEvaluator = context.updateReference(m_linkDelayEvaluator);
            m_cloudCeilingEvaluator = context.updateReference(m_cloudCeilingEvaluator);
            m_cloudLayerThicknessEvaluator = context.updateReference(m_cloudLayerThicknessEvaluator);
            m_cloudTemperatureEvaluator = context.updateReference(m_cloudTemperatureEvaluator);
            m_cloudLiquidWaterDensityEvaluator = context.updateReference(m_cloudLiquidWaterDensityEvaluator);
        }
    
        @Override
        public Object clone(CopyContext context)
        {
            return new Propagator(this, context);
        }

        /**
         * Releases evaluator-managed resources associated with this object.
         *
         * @param disposing {@code true} to release both managed and unmanaged resources; {@code false} to release only unmanaged resources.
         */
        @Override
        protected void dispose(boolean disposing)
        {
            // The guard makes repeated dispose calls harmless. Each evaluator is closed only once.
            if (!m_isDisposed && disposing)
            {
                m_isDisposed = true;
                m_transmitterDisplacementRelativeToReceiverEvaluator.close();
                m_receiverDisplacementRelativeToTransmitterEvaluator.close();
                m_transmitterPointEvaluator.close();
                m_receiverPointEvaluator.close();
                m_linkDelayEvaluator.close();
                m_cloudCeilingEvaluator.close();
                m_cloudLayerThicknessEvaluator.close();
                m_cloudTemperatureEvaluator.close();
                m_cloudLiquidWaterDensityEvaluator.close();
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeIntervals)
        {
            ScalarEvaluator receiverCloudCeilingEvaluator = null;
            ScalarEvaluator receiverCloudLayerThicknessEvaluator = null;
            ScalarEvaluator receiverCloudTemperatureEvaluator = null;
            ScalarEvaluator receiverCloudLiquidWaterDensityEvaluator = null;
            ScalarEvaluator transmitterCloudCeilingEvaluator = null;
            ScalarEvaluator transmitterCloudLayerThicknessEvaluator = null;
            ScalarEvaluator transmitterCloudTemperatureEvaluator = null;
            ScalarEvaluator transmitterCloudLiquidWaterDensityEvaluator = null;
            // Same split as in isAvailable. The cloud evaluators constrain availability only on
            // the side whose clock propagate evaluates them on.
            if (m_evaluateCloudsFogOnTransmitterClock)
            {
                transmitterCloudCeilingEvaluator = m_cloudCeilingEvaluator;
                transmitterCloudLayerThicknessEvaluator = m_cloudLayerThicknessEvaluator;
                transmitterCloudTemperatureEvaluator = m_cloudTemperatureEvaluator;
                transmitterCloudLiquidWaterDensityEvaluator = m_cloudLiquidWaterDensityEvaluator;
            }
            else
            {
                receiverCloudCeilingEvaluator = m_cloudCeilingEvaluator;
                receiverCloudLayerThicknessEvaluator = m_cloudLayerThicknessEvaluator;
                receiverCloudTemperatureEvaluator = m_cloudTemperatureEvaluator;
                receiverCloudLiquidWaterDensityEvaluator = m_cloudLiquidWaterDensityEvaluator;
            }

            // Transmitter-side times are transmission times, not receive times, so they start from
            // an infinite span. The link delay evaluator then maps them against the receiver
            // intervals.
            TimeIntervalCollection transmitterAvailabilityIntervals = EvaluatorHelper.getAvailabilityIntervals(
                    TimeIntervalCollection.getInfinite(),
                    m_transmitterPointEvaluator,
                    m_receiverDisplacementRelativeToTransmitterEvaluator,
                    transmitterCloudCeilingEvaluator,
                    transmitterCloudLayerThicknessEvaluator,
                    transmitterCloudTemperatureEvaluator,
                    transmitterCloudLiquidWaterDensityEvaluator);

            TimeIntervalCollection receiverAvailabilityIntervals = EvaluatorHelper.getAvailabilityIntervals(
                    timeIntervals,
                    m_receiverPointEvaluator,
                    m_transmitterDisplacementRelativeToReceiverEvaluator,
                    receiverCloudCeilingEvaluator,
                    receiverCloudLayerThicknessEvaluator,
                    receiverCloudTemperatureEvaluator,
                    receiverCloudLiquidWaterDensityEvaluator);

            // The link delay evaluator combines the receive-time and transmission-time intervals
            // into the receive-time intervals that are returned.
            return m_linkDelayEvaluator.getAvailability(receiverAvailabilityIntervals, transmitterAvailabilityIntervals);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            ScalarEvaluator receiverCloudCeilingEvaluator = null;
            ScalarEvaluator receiverCloudLayerThicknessEvaluator = null;
            ScalarEvaluator receiverCloudTemperatureEvaluator = null;
            ScalarEvaluator receiverCloudLiquidWaterDensityEvaluator = null;
            ScalarEvaluator transmitterCloudCeilingEvaluator = null;
            ScalarEvaluator transmitterCloudLayerThicknessEvaluator = null;
            ScalarEvaluator transmitterCloudTemperatureEvaluator = null;
            ScalarEvaluator transmitterCloudLiquidWaterDensityEvaluator = null;
            // Each cloud evaluator is put on only one side, matching the clock it is evaluated on
            // in propagate. The other side's four entries stay null.
            if (m_evaluateCloudsFogOnTransmitterClock)
            {
                transmitterCloudCeilingEvaluator = m_cloudCeilingEvaluator;
                transmitterCloudLayerThicknessEvaluator = m_cloudLayerThicknessEvaluator;
                transmitterCloudTemperatureEvaluator = m_cloudTemperatureEvaluator;
                transmitterCloudLiquidWaterDensityEvaluator = m_cloudLiquidWaterDensityEvaluator;
            }
            else
            {
                receiverCloudCeilingEvaluator = m_cloudCeilingEvaluator;
                receiverCloudLayerThicknessEvaluator = m_cloudLayerThicknessEvaluator;
                receiverCloudTemperatureEvaluator = m_cloudTemperatureEvaluator;
                receiverCloudLiquidWaterDensityEvaluator = m_cloudLiquidWaterDensityEvaluator;
            }

            // The link delay evaluator is checked at the receive date, because propagate calls
            // adjustDate with that date.
            boolean areEvaluatorsAvailable = EvaluatorHelper.allEvaluatorsAreAvailable(
                    date,
                    m_receiverPointEvaluator,
                    m_transmitterDisplacementRelativeToReceiverEvaluator,
                    m_linkDelayEvaluator,
                    receiverCloudCeilingEvaluator,
                    receiverCloudLayerThicknessEvaluator,
                    receiverCloudTemperatureEvaluator,
                    receiverCloudLiquidWaterDensityEvaluator);

            if (areEvaluatorsAvailable)
            {
                // Transmitter-side evaluators are checked at the transmission time, not the
                // receive date. This check runs only when the receiver side is already available.
                areEvaluatorsAvailable &= EvaluatorHelper.allEvaluatorsAreAvailable(
                        m_linkDelayEvaluator.adjustDate(date, false),
                        m_transmitterPointEvaluator,
                        m_receiverDisplacementRelativeToTransmitterEvaluator,
                        transmitterCloudCeilingEvaluator,
                        transmitterCloudLayerThicknessEvaluator,
                        transmitterCloudTemperatureEvaluator,
                        transmitterCloudLiquidWaterDensityEvaluator);
            }

            return areEvaluatorsAvailable;
        }

        @Override
        public boolean getIsThreadSafe()
        {
            // Thread safe only if every evaluator held here is thread safe.
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(
                    m_transmitterDisplacementRelativeToReceiverEvaluator,
                    m_receiverDisplacementRelativeToTransmitterEvaluator,
                    m_transmitterPointEvaluator,
                    m_receiverPointEvaluator,
                    m_linkDelayEvaluator,
                    m_cloudCeilingEvaluator,
                    m_cloudLayerThicknessEvaluator,
                    m_cloudTemperatureEvaluator,
                    m_cloudLiquidWaterDensityEvaluator);
        }

        @Override
        public SignalCollection propagate(@Nonnull JulianDate date, SignalCollection signals)
        {
            // The propagation effects of the signal are computed at the transmission time.
            JulianDate transmitterDate = m_linkDelayEvaluator.adjustDate(date, false);

            CommunicationUtilities.GrazingLocationResult grazingLocationResult = CommunicationUtilities.computeGrazingLocation(
                    transmitterDate,
                    date,
                    m_centralBodyShape,
                    m_transmitterPointEvaluator,
                    m_receiverPointEvaluator,
                    m_receiverDisplacementRelativeToTransmitterEvaluator,
                    m_transmitterDisplacementRelativeToReceiverEvaluator);

            Cartographic grazingLocation = grazingLocationResult.getGrazingLocation();

            // When the grazing point is at or above 20 km, the signals are returned unchanged. The
            // cloud evaluators are then neither evaluated nor validated, so out-of-range cloud
            // values do not throw for such geometry.
            if (grazingLocation.getHeight() < MaximumAltitudeValue)
            {
                // Get the time for clouds and fog attenuation effects.
                JulianDate cloudsAndFogDate = m_evaluateCloudsFogOnTransmitterClock ? transmitterDate : date;

                // Get the cloud and fog property values.
                final double cloudCeilingValue = m_cloudCeilingEvaluator.evaluate(cloudsAndFogDate);
                // Values are checked here on every propagation, not in the setters, because the
                // properties are time-varying scalars. A value outside the allowed range throws
                // PropertyInvalidException from propagate.
                validateCloudCeilingValue(cloudCeilingValue);

                double cloudLayerThicknessValue = m_cloudLayerThicknessEvaluator.evaluate(cloudsAndFogDate);
                validateCloudLayerThicknessValue(cloudLayerThicknessValue);

                final double cloudTemperatureValue = m_cloudTemperatureEvaluator.evaluate(cloudsAndFogDate);
                validateCloudTemperatureValue(cloudTemperatureValue);

                final double cloudLiquidWaterDensityValue = m_cloudLiquidWaterDensityEvaluator.evaluate(cloudsAndFogDate);
                validateCloudLiquidWaterDensityValue(cloudLiquidWaterDensityValue);

                // Each of ceiling and thickness is limited to 0 to 20 km, so the top lies between
                // 0 and 40 km. With the defaults it is 3000 + 500 = 3500 m.
                final double cloudTopAltitudeValue = cloudCeilingValue + cloudLayerThicknessValue;
                // The altitudes and ellipsoids are paired by index: ceiling first, then top. Both
                // arrays must keep the same order.
                double[] cloudAltitudes = new double[] { cloudCeilingValue, cloudTopAltitudeValue };
                Ellipsoid[] cloudEllipsoids = new Ellipsoid[] { CommunicationUtilities.scaleEllipsoid(cloudCeilingValue, m_centralBodyShape), CommunicationUtilities.scaleEllipsoid(cloudTopAltitudeValue, m_centralBodyShape) };

                // Single-element array used as an out parameter. normalize writes the original
                // vector length into it while returning the unit direction.
                double[] normalizedDisplacement = new double[] { 0.0 };
                UnitCartesian grazingLocationPointToTransmitDirection = grazingLocationResult.getApparentHighPositionDisplacementRelativeToLowPosition().normalize(normalizedDisplacement);

                double[] cloudPortionsOfGrazingLink = CommunicationUtilities.computeDistancesThroughEllipsoidLayers(
                        grazingLocationResult.getLowPosition(),
                        normalizedDisplacement[0],
                        grazingLocationPointToTransmitDirection,
                        grazingLocationResult.getHighApparentPositionCartographic().getHeight(),
                        cloudAltitudes,
                        cloudEllipsoids,
                        grazingLocation.getHeight());

                // Element 0 is used as the total path length, in meters, that the grazing link
                // spends inside the cloud layer.
                final double totalGrazingPathLengthInClouds = cloudPortionsOfGrazingLink[0];

                // Attenuation depends on frequency, so it is recomputed for each signal. The
                // temperature, density and path length are shared by every signal at this date.
                signals = signals.modifySignalsWithoutRemoval(new SignalModificationMethod()
                {
                    public Signal invoke(Signal signal)
                    {
                        // Add the PL loss to the signal.
                        double attenuation = 1.0 / CommunicationAnalysis.fromDecibels(computeAttenuation(signal.getFrequency(), cloudTemperatureValue, cloudLiquidWaterDensityValue) * totalGrazingPathLengthInClouds);
                        return signal.applyGain(attenuation);
                    }
                });
            }

            return signals;
        }

        private boolean m_evaluateCloudsFogOnTransmitterClock = false;

        private boolean m_isDisposed = false;

        private Ellipsoid m_centralBodyShape;
        private VectorEvaluator m_transmitterDisplacementRelativeToReceiverEvaluator;
        private VectorEvaluator m_receiverDisplacementRelativeToTransmitterEvaluator;
        private PointEvaluator m_transmitterPointEvaluator;
        private PointEvaluator m_receiverPointEvaluator;
        private LinkDelayEvaluator m_linkDelayEvaluator;
        private ScalarEvaluator m_cloudCeilingEvaluator;
        private ScalarEvaluator m_cloudLayerThicknessEvaluator;
        private ScalarEvaluator m_cloudTemperatureEvaluator;
        private ScalarEvaluator m_cloudLiquidWaterDensityEvaluator;
    }

    // --------------------------------------------------------------------------
    // Private Attributes
    // --------------------------------------------------------------------------

    private static final double MaximumAltitudeValue = 2.0e4;

    // --------------------------------------------------------------------------
    // Private Methods
    // --------------------------------------------------------------------------

    private static double computeAttenuation(double signalFrequency, double temperature, double liquidWaterDensity)
    {
        // The attenuation formulas below take frequency in GHz.
        double frequencyInGHz = CommunicationUtilities.convertHertzToGigahertz(signalFrequency);

        // By definition, 1g/m^3 is equal to 1mm of precipitation per 1km.
        // For example consider 5g of water spread over 5m^2 area, the average thickness would be 1mm.
        // 5g/5m^2 = 1g/m^2 = 1mm/1km. So if the water layer is 1km thick, 1g/m^2 becomes 1mm per 1km.

        final double Theta = 300 / temperature - 1.0;
        final double epsilon0 = 77.6 + 103.3 * Theta;
        final double epsilonInfinity = 5.48;
        final double epsilon1 = 5.48;
        final double epsilon2 = 3.51;

        // At Theta of about 0.0983 (273.15 K), the first relaxation frequency is 20.09 - 13.96 +
        // 2.84, about 8.97 GHz. The second is 590 - 147.5, about 442.5 GHz. Both are compared
        // against the frequency in GHz in the terms below.
        double relaxationFrequency1 = 20.09 - 142 * Theta + 294 * MathUtilities.square(Theta);
        double relaxationFrequency2 = 590 - 1500 * Theta;

        double complexDielectricConstantReal1 = epsilon0 - epsilon1;
        double complexDielectricConstantReal2 = epsilon1 - epsilon2;
        // The imaginary part of the permittivity. It is the sum of two relaxation terms, each of
        // which peaks as the signal frequency nears that relaxation frequency. At 10 GHz and
        // 273.15 K it is about 40.9, almost all of it from the first term.
        double complexDielectricConstantIm = (frequencyInGHz * (epsilon0 - epsilonInfinity) / (relaxationFrequency1 * (1 + MathUtilities.square(frequencyInGHz / relaxationFrequency1))))
                + (frequencyInGHz * (epsilon1 - epsilon2) / (relaxationFrequency2 * (1 + MathUtilities.square(frequencyInGHz / relaxationFrequency2))));

        // The real permittivity is epsilon2 plus the two real relaxation terms. This value is 2
        // plus that permittivity, divided by the imaginary part. At 10 GHz and 273.15 K that is (2
        // + 42.16) / 40.94, about 1.08.
        double nReal = (2 + ((complexDielectricConstantReal1 / (1 + MathUtilities.square(frequencyInGHz / relaxationFrequency1))) + (complexDielectricConstantReal2 / (1 + MathUtilities.square(frequencyInGHz / relaxationFrequency2))) + epsilon2)) / complexDielectricConstantIm;
        // Specific attenuation coefficient per unit liquid water density. It falls as the
        // imaginary permittivity or nReal grows. It does not yet include the water density, which
        // is applied on the return.
        double ksi = (0.819 * frequencyInGHz) / (complexDielectricConstantIm * (1 + MathUtilities.square(nReal)));

        // Converts a specific attenuation per kilometre into one per meter, because the path
        // length it is later multiplied by is in meters. Worked example at 10 GHz and 273.15 K:
        // ksi is about 0.0925. At the default 7.5 g/m^3 that gives about 0.694 dB per km, or
        // 0.000694 dB per m. Over a 500 m path through the default layer this is about 0.35 dB.
        return (ksi * liquidWaterDensity) / 1e3;
    }
}
