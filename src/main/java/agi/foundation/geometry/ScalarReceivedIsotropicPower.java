package agi.foundation.geometry;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.TypeLiteral;
import agi.foundation.access.LinkRole;
import agi.foundation.communications.IPropagatedSignalService;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.signalprocessing.IntendedSignalStrategy;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;

import javax.annotation.Nonnull;

/**
 * Returns the power of the propagated signal at the receiving end of the communication link.
 * @see ScalarSignalPowerEvaluator
 */
public class ScalarReceivedIsotropicPower extends CommunicationLinkScalar {

    /**
    * Initializes a new instance.
    */
    public ScalarReceivedIsotropicPower() {
        super();
        // Logarithmic sampling is set in each public constructor, because each one reaches a
        // different base constructor.
        setUseLogarithmicSampling(true);
    }

    /**
    * Initializes a new instance.
    * @param propagationGraph The propagation graph that contains this property.
    * @param intendedSignalStrategy The intended signal strategy to use.
    */
    public ScalarReceivedIsotropicPower(IServiceProvider serviceProvider, SignalPropagationGraph propagationGraph, IntendedSignalStrategy intendedSignalStrategy) {
        super(serviceProvider, propagationGraph, intendedSignalStrategy);
        setUseLogarithmicSampling(true);
    }

    protected ScalarReceivedIsotropicPower(@Nonnull ScalarReceivedIsotropicPower scalarReceivedIsotropicPower, @Nonnull CopyContext copyContext) {
        super(scalarReceivedIsotropicPower, copyContext);
    }

    @Override
    public Object clone(CopyContext copyContext) {
        return new ScalarReceivedIsotropicPower(this, copyContext);
    }

    @Override
    protected final boolean checkForSameDefinition(CommunicationLinkScalar commLinkScalar) {
        ScalarReceivedIsotropicPower o = commLinkScalar instanceof ScalarReceivedIsotropicPower ? (ScalarReceivedIsotropicPower)commLinkScalar : null;
        // Any other scalar type casts to null, so it is never the same definition.
        return o != null && checkForSameDefinition(o);
    }

    /**
    * Determines whether the specified property is equivalent to this one.
    * This method should generally be overridden by subclasses.
    * @param property the property to compare to this one.
    * @return true if the specified property is equivalent to this one.
    */
    protected boolean checkForSameDefinition(ScalarReceivedIsotropicPower property) {
        // Only the exact class matches, so subclasses must override this to compare equal.
        return property != null && property.getClass() == ScalarReceivedIsotropicPower.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // This type has no fields of its own, so only the base definition varies the hash.
        return HashCode.combine(842364948, super.computeCurrentDefinitionHashCode());
    }

    /**
     * The link end (transmitter/receiver) associated with the object from which the point of interest is measured.
     */
    @Override
    @Nonnull
    public LinkRole getLinkEnd() {
        // The power is always taken at the receiving end of the link.
        return LinkRole.RECEIVER;
    }

    @Override
    public void setLinkEnd(@Nonnull LinkRole value) {
        // This always throws, because the link end is fixed to the receiver.
        throw new IllegalStateException(Localization.getCannotChangeLinkEnd());
    }

    @Override
    public ScalarEvaluator getEvaluator(EvaluatorGroup evaluatorGroup) {
        validateProperties(evaluatorGroup, true);
        // The propagated signal is resolved outside the callback and passed as its argument. The
        // localized message covers a link that provides no propagated signal service.
        IPropagatedSignalService propagatedSignalService = ServiceHelper.<IPropagatedSignalService>getService(
                new TypeLiteral<IPropagatedSignalService>() {}, getCommunicationLink(), Localization.getIPropagatedSignalServiceNotAvailable());

        ISignalSource propagatedSignal = propagatedSignalService.getPropagatedSignal();
        // The name and parameter types given must match the private createEvaluator below.
        return evaluatorGroup.<ScalarEvaluator, ISignalSource>createEvaluator(
                new EvaluatorGroup.Callback1<ScalarEvaluator, ISignalSource>(this, "createEvaluator",
                        new Class[] { EvaluatorGroup.class, ISignalSource.class }) {
                    @Override
                    public ScalarEvaluator invoke(EvaluatorGroup evaluatorGroup, ISignalSource signalSource) {
                        return createEvaluator(evaluatorGroup, signalSource);
                    }
                },
                propagatedSignal);
    }

    @Nonnull
    private ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup group, @Nonnull ISignalSource propagatedSignal) {
        // The strategy picks the signal of interest out of the propagated signal, and its power is
        // the value reported.
        Evaluator<Signal> signalEvaluator = getIntendedSignalStrategy().getIntendedSignalEvaluator(group, getPropagationGraph(), propagatedSignal);
        return new ScalarSignalPowerEvaluator(group, signalEvaluator);
    }
}
