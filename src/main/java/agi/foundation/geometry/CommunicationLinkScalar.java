package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.PropertyInvalidException;
import agi.foundation.access.LinkGraphDirection;
import agi.foundation.access.LinkHelper;
import agi.foundation.access.LinkRole;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.signalprocessing.IntendedSignalStrategy;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * A scalar measured on a communication link of a signal propagation graph.
 */
public abstract class CommunicationLinkScalar extends Scalar {
    private IServiceProvider m_communicationLink;
    private SignalPropagationGraph m_propagationGraph;
    private IntendedSignalStrategy m_intendedSignalStrategy;
    private boolean m_useLogarithmicSampling;

    /**
     * Initializes a new instance; the link, graph and strategy must be set before use.
     */
    protected CommunicationLinkScalar() {
    }

    /**
     * Initializes a new instance.
     * @param communicationLink The link on which the value is measured.
     * @param propagationGraph The propagation graph that contains the link.
     * @param intendedSignalStrategy The strategy that identifies the signal of interest.
     */
    protected CommunicationLinkScalar(IServiceProvider communicationLink, SignalPropagationGraph propagationGraph, IntendedSignalStrategy intendedSignalStrategy) {
        m_communicationLink = communicationLink;
        m_propagationGraph = propagationGraph;
        m_intendedSignalStrategy = intendedSignalStrategy;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The instance to copy.
     * @param context The context of the copy.
     */
    protected CommunicationLinkScalar(@Nonnull CommunicationLinkScalar existingInstance, @Nonnull CopyContext context) {
        // Each reference is mapped through the context, so a copy made with the graph and link
        // points at their copies rather than the originals.
        super(existingInstance, context);
        m_communicationLink = context.updateReference(existingInstance.m_communicationLink);
        m_propagationGraph = context.updateReference(existingInstance.m_propagationGraph);
        m_intendedSignalStrategy = context.updateReference(existingInstance.m_intendedSignalStrategy);
        // The flag is a plain value and is copied as is.
        m_useLogarithmicSampling = existingInstance.m_useLogarithmicSampling;
    }

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other) {
        // A null or foreign type fails instanceof, so the method returns false instead of
        // throwing.
        CommunicationLinkScalar o = other instanceof CommunicationLinkScalar ? (CommunicationLinkScalar) other : null;
        // Because o is typed CommunicationLinkScalar, the last call binds to the abstract overload
        // rather than recursing. The subclass check runs only after the link, graph and strategy
        // already match.
        return o != null
                && areSameDefinition(m_communicationLink, o.m_communicationLink)
                && areSameDefinition(m_propagationGraph, o.m_propagationGraph)
                && areSameDefinition(m_intendedSignalStrategy, o.m_intendedSignalStrategy)
                && checkForSameDefinition(o);
    }

    /**
     * Determines whether {@code other} defines the same scalar as this instance.
     * @param other The scalar to compare with.
     * @return true when both define the same scalar.
     */
    protected abstract boolean checkForSameDefinition(CommunicationLinkScalar other);

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Hashes exactly the fields compared in checkForSameDefinition, so equal definitions give
        // equal hash codes. The logarithmic-sampling flag is left out of both.
        return HashCode.combine(-1433250141, super.computeCurrentDefinitionHashCode(),
                getDefinitionHashCode(m_communicationLink),
                getDefinitionHashCode(m_propagationGraph),
                getDefinitionHashCode(m_intendedSignalStrategy));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        // The link and graph go through enumerateAnyObject because they need not be definitional
        // objects. Unset (null) fields are ignored by the enumerator.
        super.enumerateDependencies(enumerator);
        enumerator.enumerateAnyObject(m_communicationLink);
        enumerator.enumerateAnyObject(m_propagationGraph);
        enumerator.enumerate(m_intendedSignalStrategy);
    }

    /**
     * Gets the end of the link where the value applies.
     */
    @Nonnull
    public abstract LinkRole getLinkEnd();

    /**
     * Sets the end of the link where the value applies.
     * @param value The link end.
     */
    public abstract void setLinkEnd(@Nonnull LinkRole value);

    /**
     * Gets the link on which the value is measured.
     */
    public final IServiceProvider getCommunicationLink() {
        return m_communicationLink;
    }

    /**
     * Sets the link on which the value is measured.
     * @param value The link.
     */
    public final void setCommunicationLink(IServiceProvider value) {
        // Once the object is frozen, this and the other property setters throw instead of changing
        // the definition.
        throwIfFrozen();
        m_communicationLink = value;
    }

    /**
     * Gets the propagation graph that contains the link.
     */
    public final SignalPropagationGraph getPropagationGraph() {
        return m_propagationGraph;
    }

    /**
     * Sets the propagation graph that contains the link.
     * @param value The graph.
     */
    public final void setPropagationGraph(SignalPropagationGraph value) {
        throwIfFrozen();
        m_propagationGraph = value;
    }

    /**
     * Gets the strategy that identifies the signal of interest.
     */
    public final IntendedSignalStrategy getIntendedSignalStrategy() {
        return m_intendedSignalStrategy;
    }

    /**
     * Sets the strategy that identifies the signal of interest.
     * @param value The strategy.
     */
    public final void setIntendedSignalStrategy(IntendedSignalStrategy value) {
        throwIfFrozen();
        m_intendedSignalStrategy = value;
    }

    /**
     * Gets whether constraints on this scalar should sample it in logarithmic scale.
     */
    public final boolean getUseLogarithmicSampling() {
        return m_useLogarithmicSampling;
    }

    /**
     * Sets whether constraints on this scalar should sample it in logarithmic scale.
     * @param value true for logarithmic sampling.
     */
    protected final void setUseLogarithmicSampling(boolean value) {
        m_useLogarithmicSampling = value;
    }

    /**
     * Checks that the scalar can create an evaluator.
     * @param group The group passed to {@code getEvaluator}.
     * @param checkLink Whether to check also that the propagation graph holds the link.
     */
    protected void validateProperties(EvaluatorGroup group, boolean checkLink) {
        // The group is checked first, so a null group is reported even when properties are also
        // unset.
        if (group == null) {
            throw new ArgumentNullException("group");
        }
        // Properties are checked in this order, and only the first null one is reported.
        PropertyInvalidException.validateNonNull(m_communicationLink, "CommunicationLink");
        PropertyInvalidException.validateNonNull(m_propagationGraph, "PropagationGraph");
        PropertyInvalidException.validateNonNull(m_intendedSignalStrategy, "IntendedSignalStrategy");
        // When checkLink is false, the method returns after the null checks without consulting the
        // graph.
        if (checkLink) {
            // Membership is tested from the receiver's side: the link must be among the links the
            // graph lists as received at its own receiver.
            IServiceProvider receiver = LinkHelper.getLinkService(m_communicationLink).getReceiver();
            for (IServiceProvider link : m_propagationGraph.getLinkGraph().findAllLinksAtNode(receiver, LinkGraphDirection.RECEIVE)) {
                // Compared by reference. A different link object with the same definition does not
                // count as contained.
                if (link == m_communicationLink) {
                    return;
                }
            }
            // Reached only when no link received at the receiver is this exact link, including
            // when the receiver has no links at all.
            throw new PropertyInvalidException("CommunicationLink", "The propagation graph does not contain the communication link.");
        }
    }
}
