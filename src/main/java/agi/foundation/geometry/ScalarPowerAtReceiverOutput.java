package agi.foundation.geometry;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.TypeLiteral;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.signalprocessing.ISignalOutputService;
import agi.foundation.communications.signalprocessing.IntendedSignalStrategy;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;

import javax.annotation.Nonnull;

/**
 * Returns the power of the signal at the signal output of the communication object.
 * @see ScalarSignalPowerEvaluator
 */
public class ScalarPowerAtReceiverOutput extends CommunicationObjectScalar {

    /**
    * Initializes a new instance.
    */
    public ScalarPowerAtReceiverOutput() {
        super();
        // Each public constructor turns on logarithmic sampling itself, because each one delegates
        // to a different base constructor.
        setUseLogarithmicSampling(true);
    }

    /**
    * Initializes a new instance.
    * @param propagationGraph The propagation graph that contains this property.
    * @param intendedSignalStrategy The intended signal strategy to use.
    */
    public ScalarPowerAtReceiverOutput(IServiceProvider serviceProvider, SignalPropagationGraph propagationGraph, IntendedSignalStrategy intendedSignalStrategy) {
        super(serviceProvider, propagationGraph, intendedSignalStrategy);
        setUseLogarithmicSampling(true);
    }

    protected ScalarPowerAtReceiverOutput(@Nonnull ScalarPowerAtReceiverOutput scalarPowerAtReceiverOutput, @Nonnull CopyContext copyContext) {
        super(scalarPowerAtReceiverOutput, copyContext);
    }

    @Override
    public Object clone(CopyContext copyContext) {
        return new ScalarPowerAtReceiverOutput(this, copyContext);
    }

    @Override
    protected final boolean checkForSameDefinition(CommunicationObjectScalar commObject) {
        // Any other scalar type casts to null, so it is never the same definition.
        ScalarPowerAtReceiverOutput o = commObject instanceof ScalarPowerAtReceiverOutput ? (ScalarPowerAtReceiverOutput)commObject : null;
        return o != null && checkForSameDefinition(o);
    }

    /**
    * Determines whether the specified property is equivalent to this one.
    * This method should generally be overridden by subclasses.
    * @param property the property to compare to this one.
    * @return true if the specified property is equivalent to this one.
    */
    protected boolean checkForSameDefinition(ScalarPowerAtReceiverOutput property){
        // Only the exact class matches, so a subclass compares unequal to everything unless it
        // overrides this.
        return property != null && property.getClass() == ScalarPowerAtReceiverOutput.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // This type has no fields of its own, so only the base definition varies the hash.
        return HashCode.combine(900554780, super.computeCurrentDefinitionHashCode());
    }

    @Override
    public ScalarEvaluator getEvaluator(EvaluatorGroup group) {
        // Properties are validated before any service lookup, so an invalid configuration fails
        // here and not at evaluation.
        validateProperties(group, true);
        // The localized message covers the case where the communication object provides no signal
        // output service.
        ISignalOutputService signalOutputService = ServiceHelper.<ISignalOutputService>getService(new TypeLiteral<ISignalOutputService>() {}, getCommunicationObject(), Localization.getISignalOutputServiceNotAvailable());
        ISignalSource referenceSignal = signalOutputService.getSignalOutput();

        // The output signal is resolved outside the callback and passed as its argument. The name
        // and parameter types given must match the private createEvaluator below.
        return group.<ScalarEvaluator, ISignalSource>createEvaluator(
                new EvaluatorGroup.Callback1<ScalarEvaluator, ISignalSource>(this, "createEvaluator",
                        new Class[] { EvaluatorGroup.class, ISignalSource.class }) {
                    @Override
                    public ScalarEvaluator invoke(EvaluatorGroup evaluatorGroup, ISignalSource signalSource) {
                        return createEvaluator(evaluatorGroup, signalSource);
                    }
                },
                referenceSignal);
    }

    @Nonnull
    private ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup group, @Nonnull ISignalSource referenceSignal) {
        // The strategy picks the signal of interest out of the output signal within the
        // propagation graph, and its power is the value reported.
        Evaluator<Signal> signalEvaluator = getIntendedSignalStrategy().getIntendedSignalEvaluator(group,
                getPropagationGraph(),
                referenceSignal);
        return new ScalarSignalPowerEvaluator(group, signalEvaluator);
    }
}
