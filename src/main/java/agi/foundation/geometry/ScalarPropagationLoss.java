package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TypeLiteral;
import agi.foundation.access.EvaluatorDelayedByLink;
import agi.foundation.access.LinkHelper;
import agi.foundation.access.LinkRole;
import agi.foundation.communications.IAvailableSignalPropagationModelsService;
import agi.foundation.communications.IPropagatedSignalService;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.ITransmittedSignalService;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.signalprocessing.IntendedSignalStrategy;
import agi.foundation.communications.signalpropagation.SignalPropagationModel;
import agi.foundation.communications.signalpropagation.SignalPropagationModelChain;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Computes the propagation loss ratio of the propagating signal along the link.
 * The value is the selected output (propagated) signal power divided by the input signal power.<br/>
 * If no models are selected then the ratio is computed between the transmitted signal power and the propagated signal power as it is received at the receiver communication object.
 * If models are selected with the SelectedModels property then the ratio is computed between the signal power before the start model and the signal power after the stop model.
 */
public class ScalarPropagationLoss extends CommunicationLinkScalar {

    /**
     * When this is null, the ratio runs from the transmitted signal to the signal propagated to
     * the receiver. Otherwise it runs from before the start model to after the stop model.
     */
    @Nullable
    private SignalPropagationModelChain m_selectedModels;

    /**
    * Initializes a new instance.
    */
    public ScalarPropagationLoss() {
        super();
        // Loss ratios use linear sampling. Each public constructor that does not chain to another
        // one sets this itself.
        setUseLogarithmicSampling(false);
    }

    /**
    * Initializes a new instance.
    * @param propagationGraph The propagation graph that contains this property.
    * @param intendedSignalStrategy The strategy to use for computing the signal of interest.
    */
    public ScalarPropagationLoss(IServiceProvider serviceProvider, SignalPropagationGraph propagationGraph, IntendedSignalStrategy intendedSignalStrategy) {
        super(serviceProvider, propagationGraph, intendedSignalStrategy);
        setUseLogarithmicSampling(false);
    }

    /**
    * Initializes a new instance.
    * @param propagationGraph The propagation graph that contains this property.
    * @param intendedSignalStrategy The strategy to use for computing the signal of interest.
    * @param selectedModel The selected model.
    */
    public ScalarPropagationLoss(IServiceProvider serviceProvider, SignalPropagationGraph propagationGraph, IntendedSignalStrategy intendedSignalStrategy, SignalPropagationModel selectedModel) {
        // The single model is both start and stop, so the ratio covers that model alone.
        this(serviceProvider, propagationGraph, intendedSignalStrategy, new SignalPropagationModelChain(selectedModel, selectedModel));
    }

    /**
    * Initializes a new instance.
    * @param propagationGraph The propagation graph that contains this property.
    * @param intendedSignalStrategy The strategy to use for computing the signal of interest.
    * @param selectedModels The selected models.
    */
    public ScalarPropagationLoss(IServiceProvider serviceProvider, SignalPropagationGraph propagationGraph, IntendedSignalStrategy intendedSignalStrategy, SignalPropagationModelChain selectedModels) {
        // Chaining applies the sampling mode. The chain is stored afterwards and may be null.
        this(serviceProvider, propagationGraph, intendedSignalStrategy);
        m_selectedModels = selectedModels;
    }

    protected ScalarPropagationLoss(@Nonnull ScalarPropagationLoss scalarPropagationLoss, @Nonnull CopyContext copyContext) {
        super(scalarPropagationLoss, copyContext);
        // The chain is remapped through the copy context, so a copy refers to whatever the context
        // maps the original chain to.
        m_selectedModels = copyContext.updateReference(scalarPropagationLoss.m_selectedModels);
    }

    @Override
    public Object clone(CopyContext copyContext) {
        return new ScalarPropagationLoss(this, copyContext);
    }

    @Override
    protected final boolean checkForSameDefinition(CommunicationLinkScalar commLinkScalar) {
        ScalarPropagationLoss o = commLinkScalar instanceof ScalarPropagationLoss ? (ScalarPropagationLoss)commLinkScalar : null;
        // The chains are compared by definition first, then the exact-class check runs.
        return o != null && areSameDefinition(m_selectedModels, o.m_selectedModels)
                && checkForSameDefinition(o);
    }


    /**
    * Determines whether the specified property is equivalent to this one.
    * This method should generally be overridden by subclasses.
    * @param property the property to compare to this one.
    * @return true if the specified property is equivalent to this one.
    */
    protected boolean checkForSameDefinition(ScalarPropagationLoss property) {
        // Only the exact class matches, so subclasses must override this to compare equal.
        return property != null && property.getClass() == ScalarPropagationLoss.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // The selected chain is part of the definition, so changing it changes the hash.
        return HashCode.combine(370377417,
                DefinitionalObject.getDefinitionHashCode(m_selectedModels),
                super.computeCurrentDefinitionHashCode());
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        super.enumerateDependencies(enumerator);
        // A null chain adds no dependency.
        if (m_selectedModels != null)
            enumerator.enumerate(m_selectedModels);
    }

    /**
     * The chain of signal propagation models that will be used to determine the before and after signals, which will determine the propagation loss.
     * If this value is {@code null} then the returned evaluator of this property will be the ratio of the received signal power as it is presented at the receiver object (after the propagation)
     * divided by the signal power before it is propagated along the link (transmitted).
     */
    @Nullable
    public final SignalPropagationModelChain getSelectedModels() {
        return m_selectedModels;
    }

    /**
    * The chain of signal propagation models that will be used to determine the before and after signals, which will determine the propagation loss.
    * If this value is {@code null} then the returned evaluator of this property will be the ratio of the received signal power as it is presented at the receiver object (after the propagation)
    * divided by the signal power before it is propagated along the link (transmitted).
    * @param value the value to set.
    */
    public final void setSelectedModels(@Nullable SignalPropagationModelChain value) {
        // Once the object is frozen, changes are rejected.
        throwIfFrozen();
        m_selectedModels = value;
    }

    /**
     * The link end, which is always the receiver.
     */
    @Override
    @Nonnull
    public LinkRole getLinkEnd() {
        // The loss is always measured at the receiving end.
        return LinkRole.RECEIVER;
    }

    /**
     * The link end cannot be changed.
     */
    @Override
    public void setLinkEnd(@Nonnull LinkRole value) {
        // This always throws, because the link end is fixed to the receiver.
        throw new IllegalStateException(Localization.getCannotChangeLinkEnd());
    }

    @Override
    public ScalarEvaluator getEvaluator(EvaluatorGroup evaluatorGroup) {
        // Validation happens before the evaluator is requested, so invalid properties fail here.
        validateProperties(evaluatorGroup, true);
        return evaluatorGroup.createEvaluator(
                new EvaluatorGroup.Callback0<ScalarEvaluator>(this, "createEvaluator", new Class[] { EvaluatorGroup.class }) {
                    @Override
                    public ScalarEvaluator invoke(EvaluatorGroup evaluatorGroup) {
                        return createEvaluator(evaluatorGroup);
                    }
                });
    }

    @Nonnull
    private ScalarEvaluator createEvaluator(
            @Nonnull EvaluatorGroup evaluatorGroup) {
        agi.foundation.Evaluator<Signal> afterSignalEvaluator;
        agi.foundation.Evaluator<Signal> beforeSignalEvaluator;

        if (m_selectedModels != null) {
            // Both selected models must be available on the link, with the start model not after the stop model.
            IAvailableSignalPropagationModelsService availableModelsService = ServiceHelper.<IAvailableSignalPropagationModelsService>getService(new TypeLiteral<IAvailableSignalPropagationModelsService>() {}, getCommunicationLink());
            List<SignalPropagationModel> models = availableModelsService.getPropagationModels();
            boolean foundStartModel = false;
            boolean foundStopModel = false;
            boolean outOfOrder = false;

            // Models are matched by identity, not by equals. outOfOrder is set only when the stop
            // model appears before the start model has been seen. When start and stop are the same
            // model, the start flag is set first in the same pass, so that case is never out of
            // order.
            for (SignalPropagationModel model : models) {
                if (model == m_selectedModels.getStartModel())
                    foundStartModel = true;
                if (model == m_selectedModels.getStopModel()) {
                    foundStopModel = true;
                    // the stop model came before the start model
                    if (!foundStartModel)
                        outOfOrder = true;
                }
            }

            // Because of this order, a missing start model is reported before a missing stop
            // model, and both before an ordering error.
            if (!foundStartModel)
                throw new PropertyInvalidException("SelectedModels", Localization.signalPropagationModelNotFound(m_selectedModels.getStartModel()));
            if (!foundStopModel)
                throw new PropertyInvalidException("SelectedModels", Localization.signalPropagationModelNotFound(m_selectedModels.getStopModel()));
            if (outOfOrder)
                throw new PropertyInvalidException("SelectedModels", Localization.getSignalPropagationModelsOutOfOrder());

            IPropagatedSignalService propagatedSignalService = ServiceHelper.<IPropagatedSignalService>getService(
                new TypeLiteral<IPropagatedSignalService>() {}, getCommunicationLink(), Localization.getIPropagatedSignalServiceNotAvailable());

            // Taking the signal before the start model and after the stop model puts both ends,
            // and every model between them, inside the ratio.
            ISignalSource beforeSignal = propagatedSignalService.getPropagatedSignalBeforeModel(m_selectedModels.getStartModel());
            ISignalSource afterSignal = propagatedSignalService.getPropagatedSignalAfterModel(m_selectedModels.getStopModel());

            // Both signals go through the intended signal strategy with no link delay. Only the
            // transmitted signal in the other branch is delayed.
            beforeSignalEvaluator = getIntendedSignalStrategy().getIntendedSignalEvaluator(evaluatorGroup, getPropagationGraph(), beforeSignal);
            afterSignalEvaluator = getIntendedSignalStrategy().getIntendedSignalEvaluator(evaluatorGroup, getPropagationGraph(), afterSignal);
        }
        else {
            ITransmittedSignalService transmittedSignalService = ServiceHelper.<ITransmittedSignalService>getService(
                new TypeLiteral<ITransmittedSignalService>() {}, getCommunicationLink(), Localization.getITransmittedSignalServiceNotAvailable());

            ISignalSource transmittedSignal = transmittedSignalService.getTransmittedSignal();

            IPropagatedSignalService propagatedSignalService = ServiceHelper.<IPropagatedSignalService>getService(
                new TypeLiteral<IPropagatedSignalService>() {}, getCommunicationLink(), Localization.getIPropagatedSignalServiceNotAvailable());
            ISignalSource propagatedSignal = propagatedSignalService.getPropagatedSignal();

            // The transmitted signal is wrapped in a link delay, so at each receive time it is
            // sampled at the matching transmission time. The name and parameter types given must
            // match createLinkDelayedEvaluator.
            beforeSignalEvaluator = evaluatorGroup.<agi.foundation.Evaluator<Signal>, ISignalSource>createEvaluator(
                    new EvaluatorGroup.Callback1<agi.foundation.Evaluator<Signal>, ISignalSource>(this, "createLinkDelayedEvaluator",
                            new Class[] { EvaluatorGroup.class, ISignalSource.class }) {
                        @Override
                        public EvaluatorDelayedByLink<Signal> invoke(EvaluatorGroup evaluatorGroup, ISignalSource signalSource) {
                            return createLinkDelayedEvaluator(evaluatorGroup, signalSource);
                        }
                    },
                    transmittedSignal);

            afterSignalEvaluator = getIntendedSignalStrategy().getIntendedSignalEvaluator(evaluatorGroup, getPropagationGraph(), propagatedSignal);
        }
        // Both evaluators are assigned on every path. The constructor rejects null anyway.
        return new Evaluator(evaluatorGroup, beforeSignalEvaluator, afterSignalEvaluator);
    }

    @Nonnull
    private EvaluatorDelayedByLink<Signal> createLinkDelayedEvaluator(
    @Nonnull EvaluatorGroup evaluatorGroup,
    @Nonnull ISignalSource signalToDelay) {
        // This gives the offset from a receive time back to its transmission time on this link.
        LinkDelayEvaluator delayEvaluator = LinkHelper.getLinkService(getCommunicationLink()).getOffsetToTransmissionTimeEvaluator(evaluatorGroup);
        agi.foundation.Evaluator<Signal> signalToDelayEvaluator = getIntendedSignalStrategy().getIntendedSignalEvaluator(evaluatorGroup, getPropagationGraph(), signalToDelay);
        return new EvaluatorDelayedByLink<Signal>(evaluatorGroup, signalToDelayEvaluator, delayEvaluator);
    }

    /**
     * An evaluator that reports the propagation loss ratio of a signal at a given time.
     */
    private static final class Evaluator extends ScalarEvaluator {
        /**
         * This flag guards dispose so the wrapped evaluators are closed at most once.
         */
        private boolean m_isDisposed;
        @Nonnull
        private agi.foundation.Evaluator<Signal> m_beforeSignalEvaluator;
        @Nonnull
        private agi.foundation.Evaluator<Signal> m_afterSignalEvaluator;

        /**
         * Initializes a new instance.
         * @param evaluatorGroup The Evaluator group to which to assign this evaluator.
         * @param beforeSignalEvaluator An evaluator whose value is the input signal.
         * @param afterSignalEvaluator An evaluator whose value is the output (propagated) signal.
         */
        public Evaluator(
                @Nonnull EvaluatorGroup evaluatorGroup,
                @Nonnull agi.foundation.Evaluator<Signal> beforeSignalEvaluator,
                @Nonnull agi.foundation.Evaluator<Signal> afterSignalEvaluator)
        {
            super(evaluatorGroup);
            if (beforeSignalEvaluator == null)
                throw new ArgumentNullException("beforeSignalEvaluator");
            if (afterSignalEvaluator == null)
                throw new ArgumentNullException("afterSignalEvaluator");

            m_beforeSignalEvaluator = beforeSignalEvaluator;
            m_afterSignalEvaluator = afterSignalEvaluator;
        }

        private Evaluator(@Nonnull Evaluator toCopy, @Nonnull CopyContext copyContext) {
            super(toCopy, copyContext);
            // The fields are copied first, because updateEvaluatorReferences reads them before
            // remapping them.
            m_afterSignalEvaluator = toCopy.m_afterSignalEvaluator;
            m_beforeSignalEvaluator = toCopy.m_beforeSignalEvaluator;
            updateEvaluatorReferences(copyContext);
        }

        public void updateEvaluatorReferences(CopyContext copyContext) {
            m_beforeSignalEvaluator = copyContext.updateReference(m_beforeSignalEvaluator);
            m_afterSignalEvaluator = copyContext.updateReference(m_afterSignalEvaluator);
        }

        public Object clone(CopyContext copyContext) {
            return new Evaluator(this, copyContext);
        }

        protected void dispose(boolean disposing) {
            // Only the first disposing call closes anything. The flag is set before closing, so a
            // repeated call does nothing.
            if (!m_isDisposed && disposing) {
                m_isDisposed = true;

                m_afterSignalEvaluator.close();
                m_beforeSignalEvaluator.close();
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeIntervals) {
            // The result is available only where both signal evaluators are available.
            return EvaluatorHelper.getAvailabilityIntervals(timeIntervals, m_beforeSignalEvaluator, m_afterSignalEvaluator);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate time) {
            return EvaluatorHelper.allEvaluatorsAreAvailable(time, m_beforeSignalEvaluator, m_afterSignalEvaluator);
        }

        @Override
        public boolean getIsTimeVarying() {
            // The result varies with time if either signal does.
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_beforeSignalEvaluator, m_afterSignalEvaluator);
        }

        @Override
        public boolean getIsThreadSafe() {
            // This is thread safe only if both wrapped evaluators are.
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_beforeSignalEvaluator, m_afterSignalEvaluator);
        }

        @Override
        public Double evaluate(@Nonnull JulianDate time) {
            // The value is the power after divided by the power before, or zero when there is no power before.

            Signal beforeSignal = m_beforeSignalEvaluator.evaluate(time);
            Signal afterSignal = m_afterSignalEvaluator.evaluate(time);

            double signalLoss = 0;
            // A before power of zero or less leaves the ratio at 0.
            double beforePower = beforeSignal.getPower();
            if (beforePower > 0)
                signalLoss = 1 / (beforePower / afterSignal.getPower());

            return signalLoss;
        }

        @Override
        @Nonnull
        public Motion1<Double> evaluate(@Nonnull JulianDate time, int order) {
            // Only the value is supplied. The requested order is ignored and no derivatives are
            // returned.
            return new Motion1<Double>(new Double[] { evaluate(time) });
        }
    }
}
