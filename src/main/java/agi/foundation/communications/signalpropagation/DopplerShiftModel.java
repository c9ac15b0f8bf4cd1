/*
 * Applies a Doppler frequency shift from the relative motion of a link's transmitter and receiver.
 * The model has no settings, so every instance of this exact class has the same definition. Its
 * propagator evaluates the transmitter's displacement relative to the receiver with its first
 * derivative, takes the range rate, and forms the factor sqrt((c − v)/(c + v)). Each signal's
 * frequency is multiplied by that factor, and the change is added to any SignalDopplerShiftData
 * the signal already carries.
 */
package agi.foundation.communications.signalpropagation;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.TypeLiteral;
import agi.foundation.access.ILinkService;
import agi.foundation.access.LinkHelper;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalDopplerShiftData;
import agi.foundation.communications.SignalModificationMethod;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

public class DopplerShiftModel
        extends SignalPropagationModel
{

    public DopplerShiftModel() {
    }

    /**
     * @param source The instance to copy.
     * @param context An object tracking the state of the broader copy operation (if any) being performed.
     */
    protected DopplerShiftModel(@Nonnull DopplerShiftModel source,
                                @Nonnull CopyContext context)
    {
        super(source, context);
    }

    @Override
    public Object clone(CopyContext context) {
        return new DopplerShiftModel(this, context);
    }

    @Override
    protected final boolean checkForSameDefinition(SignalPropagationModel model) {
        DopplerShiftModel other = model instanceof DopplerShiftModel
                                ? (DopplerShiftModel) model
                                : null;
        return other != null && checkForSameDefinition(other);
    }

    /**
     * The exact-class test makes a subclass instance compare unequal unless that subclass
     * overrides this overload.
     */
    protected boolean checkForSameDefinition(DopplerShiftModel model) {
        return model != null && model.getClass() == DopplerShiftModel.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // With no fields of its own, the hash is just the fixed seed combined with the base hash.
        return HashCode.combine(987657,
                                super.computeCurrentDefinitionHashCode());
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

        // The callback names the class rather than an instance because the target
        // createSignalPropagator is static.
        return evaluatorGroup.createEvaluator(
                new EvaluatorGroup.Callback1<SignalPropagator, IServiceProvider>(
                        DopplerShiftModel.class,
                        "createSignalPropagator",
                        new Class[]{EvaluatorGroup.class, IServiceProvider.class}) {
                        @Override
                        public SignalPropagator invoke(EvaluatorGroup evaluatorGroup,
                                                       IServiceProvider link) {
                            return createSignalPropagator(evaluatorGroup, link);
                        }
                },
                link);
    }

    @Nonnull
    private static SignalPropagator createSignalPropagator(@Nonnull EvaluatorGroup evaluatorGroup,
                                                           @Nonnull IServiceProvider link)
    {
        ILinkService linkService = LinkHelper.getLinkService(link);

        // The transmitter's displacement relative to the receiver is the only geometry the Doppler
        // factor needs.
        VectorEvaluator linkVectorEvaluator = linkService.getTransmitterDisplacementRelativeToReceiver()
                                                         .getEvaluator(evaluatorGroup);
        return new Propagator(evaluatorGroup, linkVectorEvaluator);
    }

    private static final class Propagator
            extends SignalPropagator
    {
        private boolean m_isDisposed;
        @Nonnull
        private VectorEvaluator m_linkVectorEvaluator;

        public Propagator(@Nonnull EvaluatorGroup evaluatorGroup,
                          @Nonnull VectorEvaluator linkVectorEvaluator)
        {
            super(evaluatorGroup);

            if (linkVectorEvaluator == null) {
                throw new ArgumentNullException("linkVectorEvaluator");
            }

            m_linkVectorEvaluator = linkVectorEvaluator;
        }

        /**
         * The evaluator reference is copied first and then remapped through the copy context.
         */
        private Propagator(@Nonnull Propagator source,
                           @Nonnull CopyContext context)
        {
            super(source, context);

            m_linkVectorEvaluator = source.m_linkVectorEvaluator;

            updateEvaluatorReferences(context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context) {
            m_linkVectorEvaluator = context.updateReference(m_linkVectorEvaluator);
        }

        @Override
        public Object clone(CopyContext context) {
            return new Propagator(this, context);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            // Closing happens only on an explicit dispose, and the flag makes a second call do
            // nothing.
            if (!m_isDisposed) {
                if (disposing) {
                    m_isDisposed = true;
                    m_linkVectorEvaluator.close();
                }
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection potentiallyAvailableIntervals) {
            // The link vector is the only evaluator, so its availability is the propagator's
            // availability.
            return m_linkVectorEvaluator.getAvailabilityIntervals(potentiallyAvailableIntervals);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date) {
            return m_linkVectorEvaluator.isAvailable(date);
        }

        @Override
        public boolean getIsThreadSafe() {
            return m_linkVectorEvaluator.getIsThreadSafe();
        }

        @Override
        public SignalCollection propagate(@Nonnull JulianDate date,
                                          SignalCollection signals)
        {
            // Order 1 requests the first derivative, and the check below fails if the evaluator
            // returned fewer orders.
            Motion1 motion = m_linkVectorEvaluator.evaluate(date, 1);

            if (motion.getOrder() < 1) {
               throw new IllegalStateException(Localization.getDopplerShiftModelRequiresVelocity());
            }

            final Cartesian position = (Cartesian) motion.getValue();
            // Range is the distance from receiver to transmitter.
            final double range = position.getMagnitude();

            //division by zero, can happen if transmitter is in same position as the receiver
            if (!(range > 0.0)) {
                return signals;
            }

            Cartesian velocity = (Cartesian) motion.getFirstDerivative();
            // Projecting the velocity onto the unit line of sight gives the range rate, which is
            // positive when transmitter and receiver are moving apart.
            final double radialVelocity = velocity.dot(position) / range;

            // 2.99792458E08 is the speed of light in metres per second; for example a range rate
            // of 3000 gives a factor of about 1 − 1.0e-5, so a 1 GHz signal drops by about 10 kHz,
            // and a range rate of zero gives exactly 1.
            final double doppler = Math.sqrt((2.99792458E08 - radialVelocity) / (2.99792458E08 + radialVelocity));

            signals = signals.modifySignalsWithoutRemoval(
                    new SignalModificationMethod() {
                        @Override
                        public Signal invoke(Signal signal) {
                            double shiftedFrequency = doppler * signal.getFrequency();
                            //Frequency shift is computed to include an existing frequency shift,
                            //so adding to any existing frequency shift is valid.
                            final double frequencyShift = shiftedFrequency - signal.getFrequency();
                            Signal shifted;
                            // The first Doppler model on a path attaches new shift data; later
                            // ones add their shift to the stored total and replace the old data
                            // entry.
                            SignalDopplerShiftData dopplerShiftData = signal.getDataByType(new TypeLiteral<SignalDopplerShiftData>() {
                            });
                            if (dopplerShiftData == null) {
                                shifted = signal.addData(new SignalDopplerShiftData(frequencyShift));
                            } else {
                                shifted = signal.addAndRemoveExistingData(
                                        new TypeLiteral<SignalDopplerShiftData>() { },
                                        dopplerShiftData.add(frequencyShift));
                            }
                            // The stored shift is recorded before the frequency is changed, since
                            // it is computed from the frequency the signal had on arrival.
                            return shifted.modifyFrequency(shiftedFrequency);
                        }
                    });

            return signals;
        }
    }

}
