/*
 * Applies the Beer-Lambert law to model signal loss through a central body's atmosphere. Each
 * signal gets a gain of exp(-k·L), where k comes from a signal-dependent extinction coefficient
 * computation and L is a path length reported by a shared helper that uses an ellipsoid scaled
 * from the body's shape by the maximum altitude. The outer model holds the definition
 * (coefficient, maximum altitude, central body) and takes part in comparison, hashing, copying and
 * dependency enumeration. getSignalPropagator validates that definition and has the evaluator
 * group build the nested Propagator, which holds body-fixed transmitter and receiver geometry, the
 * link delay and the coefficient evaluator.
 */
package agi.foundation.communications.signalpropagation;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TypeLiteral;
import agi.foundation.access.ILinkService;
import agi.foundation.access.LinkHelper;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.communications.CommunicationUtilities;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalComputation;
import agi.foundation.communications.SignalModificationMethod;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.ILocationPointService;
import agi.foundation.geometry.LinkDelayEvaluator;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.IParameterizedEvaluator1;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.infrastructure.ParameterAction;
import agi.foundation.infrastructure.ParameterizedEvaluator1;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.IAvailability;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Setters can change the definition only until the object is frozen, and each Propagator copies
 * the values it needs when it is built.
 */
public class BeerLambertLawAtmosphericAttenuationModel
    extends SignalPropagationModel
{

    /** The extinction coefficient model. */
    private SignalComputation m_extinctionCoefficientModel;
    /** Maximum altitude above the central body at which this model is applied. */
    private double m_maximumAltitude;
    /** Central body for which this model is applied */
    private CentralBody m_centralBody;

    /**
     * Initializes a new instance of the {@link BeerLambertLawAtmosphericAttenuationModel} class.
     * <p>
     * This SignalPropagationModel models the transmitted signal passing through the Earth's
     * atmosphere. It applies a loss to the signal amplitude, using the Beer-Lambert law,
     * based on the distance the signal travels within the atmosphere.
     */
    public BeerLambertLawAtmosphericAttenuationModel() {
        // The default coefficient is a constant computation, so every signal gets the same k
        // whatever its frequency or other data.
        m_extinctionCoefficientModel = SignalComputation.toSignalComputation(0.00013);
        m_maximumAltitude = 22860.0;
        // Earth is looked up through the CentralBodiesFacet of the context that is current when
        // this constructor runs, so the default body depends on that context.
        m_centralBody = CentralBodiesFacet.getFromContext().getEarth();
    }

    /** Initializes a new instance of the {@link BeerLambertLawAtmosphericAttenuationModel} class. */
    public BeerLambertLawAtmosphericAttenuationModel(
        SignalComputation extinctionCoefficient,
        double maximumAltitude,
        CentralBody centralBody
    ) {
        // Values are stored as given; a null coefficient or central body is reported only later,
        // when getSignalPropagator validates them.
        this.m_extinctionCoefficientModel = extinctionCoefficient;
        this.m_maximumAltitude = maximumAltitude;
        this.m_centralBody = centralBody;
    }

    /**
     * Initializes a new instance of the {@link BeerLambertLawAtmosphericAttenuationModel} class.
     *
     * @param source The instance to copy.
     * @param context An object tracking the state of the broader copy operation (if any) being performed.
     */
    protected BeerLambertLawAtmosphericAttenuationModel(
        @Nonnull BeerLambertLawAtmosphericAttenuationModel source,
        @Nonnull CopyContext context)
    {
        super(source, context);
        // Reference fields go through the copy context so a broader copy can substitute its own
        // copies of the coefficient computation and central body.
        m_extinctionCoefficientModel = context.updateReference(source.m_extinctionCoefficientModel);
        m_maximumAltitude = source.m_maximumAltitude;
        m_centralBody = context.updateReference(source.m_centralBody);
    }

    @Override
    public Object clone(CopyContext context) {
        return new BeerLambertLawAtmosphericAttenuationModel(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(SignalPropagationModel model) {
        // Any model of a different type yields null here, so the comparison below fails without a
        // cast exception.
        BeerLambertLawAtmosphericAttenuationModel other = model instanceof BeerLambertLawAtmosphericAttenuationModel
                                                        ? (BeerLambertLawAtmosphericAttenuationModel) model
                                                        : null;

        // All three fields must match before the type-specific overload runs, and that overload is
        // the point where a subclass can add its own checks.
        return other != null
               && areSameDefinition(m_extinctionCoefficientModel, other.m_extinctionCoefficientModel)
               && areSameDefinition(m_maximumAltitude, other.m_maximumAltitude)
               && areSameDefinition(m_centralBody, other.m_centralBody)
               && checkForSameDefinition(other);
    }

    /**
     * Overridable method for checking if the current model has the same definition as
     * other model of the same type.
     *
     * @param model The other model to compare this model with.
     *
     * @return True if the current model is the same as model; otherwise, false.
     */
    protected boolean checkForSameDefinition(BeerLambertLawAtmosphericAttenuationModel model) {
        // The exact-class test makes a subclass instance compare unequal unless that subclass
        // overrides this overload.
        return model != null && model.getClass() == BeerLambertLawAtmosphericAttenuationModel.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Uses the same three fields as the definition comparison, so two models with the same
        // definition also get the same hash.
        return HashCode.combine(987655,
                                super.computeCurrentDefinitionHashCode(),
                                DefinitionalObject.getDefinitionHashCode(m_extinctionCoefficientModel),
                                getDefinitionHashCode(m_maximumAltitude),
                                DefinitionalObject.getDefinitionHashCode(m_centralBody));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        super.enumerateDependencies(enumerator);

        // Only the reference-typed parts of the definition are enumerated; the maximum altitude
        // has no dependencies of its own.
        enumerator.enumerate(m_extinctionCoefficientModel);
        enumerator.enumerate(m_centralBody);
    }

    @Override
    public SignalPropagator getSignalPropagator(EvaluatorGroup evaluatorGroup,
                                                IServiceProvider link)
    {
        if (evaluatorGroup == null) {
            throw new ArgumentNullException("group");
        }

        if (link == null) {
            throw new ArgumentNullException("link");
        }

        // Checking here makes a missing coefficient or body fail when the propagator is requested,
        // through the public getters that subclasses and callers see.
        PropertyInvalidException.validateNonNull(getExtinctionCoefficientModel(), "ExtinctionCoefficientModel");
        PropertyInvalidException.validateNonNull(getCentralBody(), "CentralBody");

        // The callback forwards to createSignalPropagator, and the evaluator group invokes it with
        // the link passed as the second argument.
        return evaluatorGroup.createEvaluator(
                new EvaluatorGroup.Callback1<SignalPropagator, IServiceProvider>(
                        this, "createSignalPropagator", new Class[]{EvaluatorGroup.class, IServiceProvider.class}) {
                                @Override
                                public SignalPropagator invoke(EvaluatorGroup evaluatorGroup,
                                                               IServiceProvider link) {
                                    return createSignalPropagator(evaluatorGroup, link);
                                }
                        },
                link);
    }

    @Nonnull
    private final SignalPropagator createSignalPropagator(@Nonnull EvaluatorGroup evaluatorGroup,
                                                          @Nonnull IServiceProvider link)
    {
        // Both the transmitter and the receiver of the link must provide an ILocationPointService
        // for the lookups below to succeed.
        ILinkService linkService = LinkHelper.getLinkService(link);
        ILocationPointService sourceLocationService =
                ServiceHelper.getService(new TypeLiteral<ILocationPointService>(){},
                                         linkService.getTransmitter());
        ILocationPointService targetLocationService =
                ServiceHelper.getService(new TypeLiteral<ILocationPointService>() {},
                                         linkService.getReceiver());

        // Both end points are observed in the central body's fixed frame so their positions line
        // up with the body shape and the scaled atmosphere ellipsoid used during propagation.
        PointEvaluator sourceAbsolutePointEvaluator = GeometryTransformer.observePoint(sourceLocationService.getLocationPoint(),
                                                                                       m_centralBody.getFixedFrame(),
                                                                                       evaluatorGroup);
        PointEvaluator targetAbsolutePointEvaluator = GeometryTransformer.observePoint(targetLocationService.getLocationPoint(),
                                                                                       m_centralBody.getFixedFrame(),
                                                                                       evaluatorGroup);
        // Both link vectors are expressed in the fixed frame's axes, matching the frame of the
        // points above.
        VectorEvaluator linkVectorAtSource = GeometryTransformer.observeVector(linkService.getTransmitterDisplacementRelativeToReceiver(),
                                                                               m_centralBody.getFixedFrame().getAxes(),
                                                                               evaluatorGroup);
        VectorEvaluator linkVectorAtTarget = GeometryTransformer.observeVector(linkService.getReceiverDisplacementRelativeToTransmitter(),
                                                                               m_centralBody.getFixedFrame().getAxes(),
                                                                               evaluatorGroup);
        // Supplies the offset from receive time back to transmission time, used to evaluate
        // transmitter-side geometry at the moment the signal left.
        LinkDelayEvaluator linkDelayEvaluator = linkService.getOffsetToTransmissionTimeEvaluator(evaluatorGroup);

        // Binds the computation's Signal parameter so the propagator can evaluate k once per
        // signal by passing that signal at evaluation time.
        ParameterizedEvaluator1<Signal, Double> extinctionCoefficientEvaluator =
            evaluatorGroup.parameterize(m_extinctionCoefficientModel.getEvaluator(evaluatorGroup),
                                        m_extinctionCoefficientModel.getParameter(),
                                        ParameterAction.ALLOW_SURPLUS_PARAMETERS);

        // The arguments alternate between receiver-side and transmitter-side evaluators, so match
        // them to the constructor's parameter names: linkVectorAtTarget is the receiver
        // displacement relative to the transmitter, linkVectorAtSource the reverse.
        return new Propagator(evaluatorGroup,
                              this,
                              linkVectorAtTarget,
                              sourceAbsolutePointEvaluator,
                              linkVectorAtSource,
                              targetAbsolutePointEvaluator,
                              linkDelayEvaluator,
                              extinctionCoefficientEvaluator);
    }

    public final SignalComputation getExtinctionCoefficientModel() {
        return m_extinctionCoefficientModel;
    }

    /** Gets or sets the extinction coefficient model. */
    public final void setExtinctionCoefficientModel(SignalComputation value) {
        // Each setter fails once the model is frozen, which keeps a definition in use by
        // evaluators from changing.
        throwIfFrozen();

        m_extinctionCoefficientModel = value;
    }

    /** Gets or sets the maximum altitude above the central body at which this model is valid. */
    public final double getMaximumAltitude() {
        return m_maximumAltitude;
    }

    public final void setMaximumAltitude(double value) {
        throwIfFrozen();

        m_maximumAltitude = value;
    }

    /** Gets or sets the central body for which this model is applied */
    public final CentralBody getCentralBody() {
        return m_centralBody;
    }

    public final void setCentralBody(CentralBody value) {
        throwIfFrozen();

        m_centralBody = value;
    }

    private static final class Propagator
        extends SignalPropagator
    {

        /**
         * Snapshot of the model's maximum altitude taken when the propagator was built.
         */
        private double m_maxAltitude;
        @Nonnull
        private Ellipsoid m_centralBodyShape;
        @Nonnull
        private Ellipsoid m_atmosphereEllipsoid;
        /**
         * Makes dispose idempotent so the evaluators are closed at most once.
         */
        private boolean m_isDisposed;
        @Nonnull
        private IParameterizedEvaluator1<Signal, Double> m_extinctionCoefficientEvaluator;
        @Nonnull
        private PointEvaluator m_transmitterPointEvaluator;
        @Nonnull
        private PointEvaluator m_receiverPointEvaluator;
        private VectorEvaluator m_receiverDisplacementRelativeToTransmitterEvaluator;
        private VectorEvaluator m_transmitterDisplacementRelativeToReceiverEvaluator;
        private LinkDelayEvaluator m_linkDelayEvaluator;

        public Propagator(@Nonnull EvaluatorGroup evaluatorGroup,
                          @Nonnull BeerLambertLawAtmosphericAttenuationModel model,
                          @Nonnull VectorEvaluator receiverDisplacementRelativeToTransmitterEvaluator,
                          @Nonnull PointEvaluator transmitterPointEvaluator,
                          @Nonnull VectorEvaluator transmitterDisplacementRelativeToReceiverEvaluator,
                          @Nonnull PointEvaluator receiverPointEvaluator,
                          @Nonnull LinkDelayEvaluator linkDelayEvaluator,
                          @Nonnull IParameterizedEvaluator1<Signal, Double> extinctionCoefficientEvaluator)
        {
            // The base class is initialised first, and each evaluator is then null-checked before
            // any field is assigned.
            super(evaluatorGroup);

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
            if (extinctionCoefficientEvaluator == null) {
                throw new ArgumentNullException("extinctionCoefficientEvaluator");
            }

            // These values are read from the model once, so later changes to the model do not
            // reach an existing propagator.
            m_centralBodyShape = model.getCentralBody().getShape();
            m_maxAltitude = model.getMaximumAltitude();
            m_extinctionCoefficientEvaluator = extinctionCoefficientEvaluator;
            // The atmosphere boundary ellipsoid is computed once here rather than on every
            // propagate call.
            m_atmosphereEllipsoid = CommunicationUtilities.scaleEllipsoid(m_maxAltitude, m_centralBodyShape);
            m_receiverDisplacementRelativeToTransmitterEvaluator =
                receiverDisplacementRelativeToTransmitterEvaluator;
            m_transmitterDisplacementRelativeToReceiverEvaluator =
                transmitterDisplacementRelativeToReceiverEvaluator;
            m_transmitterPointEvaluator = transmitterPointEvaluator;
            m_receiverPointEvaluator = receiverPointEvaluator;
            m_linkDelayEvaluator = linkDelayEvaluator;
        }

        private Propagator(@Nonnull Propagator source,
                           @Nonnull CopyContext context)
        {
            super(source, context);

            // The shapes go through the copy context; the evaluators are copied as-is first and
            // remapped together below.
            m_centralBodyShape = context.updateReference(source.m_centralBodyShape);
            m_atmosphereEllipsoid = context.updateReference(source.m_atmosphereEllipsoid);
            m_maxAltitude = source.m_maxAltitude;
            m_extinctionCoefficientEvaluator = source.m_extinctionCoefficientEvaluator;
            m_transmitterPointEvaluator = source.m_transmitterPointEvaluator;
            m_receiverPointEvaluator = source.m_receiverPointEvaluator;
            m_linkDelayEvaluator = source.m_linkDelayEvaluator;
            m_receiverDisplacementRelativeToTransmitterEvaluator =
                source.m_receiverDisplacementRelativeToTransmitterEvaluator;
            m_transmitterDisplacementRelativeToReceiverEvaluator =
                source.m_transmitterDisplacementRelativeToReceiverEvaluator;

            // Remaps the evaluator references copied above so the copy can use the copy context's
            // versions of them.
            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context) {
            // All six evaluators are remapped; the shapes and maximum altitude are not evaluators
            // and are left as set by the copy constructor.
            m_receiverDisplacementRelativeToTransmitterEvaluator =
                context.updateReference(m_receiverDisplacementRelativeToTransmitterEvaluator);
            m_transmitterDisplacementRelativeToReceiverEvaluator =
                context.updateReference(m_transmitterDisplacementRelativeToReceiverEvaluator);
            m_transmitterPointEvaluator = context.updateReference(m_transmitterPointEvaluator);
            m_receiverPointEvaluator = context.updateReference(m_receiverPointEvaluator);
            m_linkDelayEvaluator = context.updateReference(m_linkDelayEvaluator);
            m_extinctionCoefficientEvaluator = context.updateReference(m_extinctionCoefficientEvaluator);
        }

        @Override
        public Object clone(CopyContext context) {
            return new Propagator(this, context);
        }

        @Override
        protected void dispose(boolean disposing) {
            // Closing happens only on an explicit dispose, and the flag is set before the closes
            // so a repeat call does nothing.
            if (!m_isDisposed) {
                if (disposing) {
                    m_isDisposed = true;

                    m_transmitterPointEvaluator.close();
                    m_receiverPointEvaluator.close();
                    m_extinctionCoefficientEvaluator.close();
                    m_linkDelayEvaluator.close();
                    m_receiverDisplacementRelativeToTransmitterEvaluator.close();
                    m_transmitterDisplacementRelativeToReceiverEvaluator.close();
                }
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection potentiallyAvailableIntervals) {
            // Receiver-side evaluators, including the coefficient evaluator that propagate calls
            // at the receive date, are checked over the requested intervals.
            TimeIntervalCollection receiverAvailability = EvaluatorHelper.getAvailabilityIntervals(
                potentiallyAvailableIntervals,
                m_receiverPointEvaluator,
                m_transmitterDisplacementRelativeToReceiverEvaluator,
                m_extinctionCoefficientEvaluator);

            // Transmitter-side evaluators are checked over all time, because their intervals are
            // in transmission time and only the link delay can map them back to receive time.
            TimeIntervalCollection transmitterAvailability = EvaluatorHelper.getAvailabilityIntervals(
                TimeIntervalCollection.getInfinite(),
                m_transmitterPointEvaluator,
                m_receiverDisplacementRelativeToTransmitterEvaluator);

            // The delay evaluator combines both sides into receive-time availability, which is
            // then intersected with the receiver side so the result lies within the requested
            // intervals.
            return receiverAvailability.intersect(
                m_linkDelayEvaluator.getAvailability(
                    receiverAvailability,
                    transmitterAvailability));
        }

        /**
         * Returns true only when every receiver-side evaluator is available at the date and every
         * transmitter-side evaluator is available at the date shifted by the link delay.
         */
        @Override
        public boolean isAvailable(@Nonnull JulianDate date) {
            //Transmitter-side evaluators are checked at the transmission time.
            return EvaluatorHelper.allEvaluatorsAreAvailable(
                date,
                new IAvailability[]{
                    m_receiverPointEvaluator,
                    m_linkDelayEvaluator,
                    m_extinctionCoefficientEvaluator,
                    m_transmitterDisplacementRelativeToReceiverEvaluator})
                    && EvaluatorHelper.allEvaluatorsAreAvailable(
                        m_linkDelayEvaluator.adjustDate(date, false),
                        m_transmitterPointEvaluator,
                        m_receiverDisplacementRelativeToTransmitterEvaluator);
        }

        @Override
        public boolean getIsThreadSafe() {
            // The propagator counts as thread-safe only when all six of its evaluators do.
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(
                new IThreadAware[]{
                    m_transmitterPointEvaluator,
                    m_transmitterDisplacementRelativeToReceiverEvaluator,
                    m_receiverPointEvaluator,
                    m_receiverDisplacementRelativeToTransmitterEvaluator,
                    m_linkDelayEvaluator,
                    m_extinctionCoefficientEvaluator});
        }

        @Override
        public SignalCollection propagate(@Nonnull final JulianDate date,
                                          SignalCollection signals)
        {
            // A one-element array holds the path length so the helper can store it and the
            // anonymous class can read it, since a captured local must be effectively final.
            final double[] pathLength = new double[1];

            // The helper decides from both end points and the delayed transmitter geometry whether
            // the link passes through the atmosphere below the maximum altitude.
            boolean inAtmosphere = CommunicationUtilities.maximumAltitudeModel(date, m_maxAltitude,
                    m_atmosphereEllipsoid, m_centralBodyShape,
                    m_linkDelayEvaluator,
                    m_transmitterDisplacementRelativeToReceiverEvaluator,
                    m_transmitterPointEvaluator,
                    m_receiverDisplacementRelativeToTransmitterEvaluator,
                    m_receiverPointEvaluator, pathLength);

            // Outside the atmosphere no gain is applied and the collection is returned unchanged.
            if (inAtmosphere) {
                //Calculate the attenuation loss and apply to the signal.
                signals = signals.modifySignalsWithoutRemoval(
                        new SignalModificationMethod() {
                            @Override
                            public Signal invoke(Signal signal) {
                                // k is evaluated per signal because the coefficient computation is
                                // parameterized by the signal itself.
                                double extinctionCoefficient = m_extinctionCoefficientEvaluator.evaluate(
                                        date, signal);
                                // For example k = 0.00013 and a path length of 1000 in matching
                                // units give exp(-0.13), about 0.878; a zero path length gives a
                                // gain of exactly 1.
                                double gain = Math.exp(-extinctionCoefficient
                                        * pathLength[0]);
                                return signal.applyGain(gain);
                            }
                        });
            }
            // Signals are never removed here; each one is either scaled by its gain or returned as
            // it was.
            return signals;
        }
    }

}
