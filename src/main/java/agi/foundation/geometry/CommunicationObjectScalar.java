package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.PropertyInvalidException;
import agi.foundation.access.LinkGraph;
import agi.foundation.access.LinkGraphDirection;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.signalprocessing.IntendedSignalStrategy;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * A scalar measured at a communication object of a signal propagation graph.
 */
public abstract class CommunicationObjectScalar extends Scalar {
    private IServiceProvider m_communicationObject;
    private SignalPropagationGraph m_propagationGraph;
    private IntendedSignalStrategy m_intendedSignalStrategy;
    private boolean m_useLogarithmicSampling;

    /**
     * Initializes a new instance; the object, graph and strategy must be set before use.
     */
    protected CommunicationObjectScalar() {
    }

    /**
     * Initializes a new instance.
     * @param communicationObject The object at which the value is measured.
     * @param propagationGraph The propagation graph that contains the object.
     * @param intendedSignalStrategy The strategy that identifies the signal of interest.
     */
    protected CommunicationObjectScalar(IServiceProvider communicationObject, SignalPropagationGraph propagationGraph, IntendedSignalStrategy intendedSignalStrategy) {
        m_communicationObject = communicationObject;
        m_propagationGraph = propagationGraph;
        m_intendedSignalStrategy = intendedSignalStrategy;
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The instance to copy.
     * @param context The context of the copy.
     */
    protected CommunicationObjectScalar(@Nonnull CommunicationObjectScalar existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
        // References are mapped through the context so the copy refers to copied objects where the
        // context has them.
        m_communicationObject = context.updateReference(existingInstance.m_communicationObject);
        m_propagationGraph = context.updateReference(existingInstance.m_propagationGraph);
        m_intendedSignalStrategy = context.updateReference(existingInstance.m_intendedSignalStrategy);
        // The flag is a plain value and is copied as is.
        m_useLogarithmicSampling = existingInstance.m_useLogarithmicSampling;
    }

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other) {
        // A null or foreign type fails instanceof, so the method returns false instead of
        // throwing.
        CommunicationObjectScalar o = other instanceof CommunicationObjectScalar ? (CommunicationObjectScalar) other : null;
        // With o typed CommunicationObjectScalar, the last call binds to the abstract overload,
        // not this method. It runs only once the shared fields match.
        return o != null
                && areSameDefinition(m_communicationObject, o.m_communicationObject)
                && areSameDefinition(m_propagationGraph, o.m_propagationGraph)
                && areSameDefinition(m_intendedSignalStrategy, o.m_intendedSignalStrategy)
                && checkForSameDefinition(o);
    }

    /**
     * Determines whether {@code other} defines the same scalar as this instance.
     * @param other The scalar to compare with.
     * @return true when both define the same scalar.
     */
    protected abstract boolean checkForSameDefinition(CommunicationObjectScalar other);

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Hashes exactly the fields compared for equality, keeping equal definitions at equal
        // hashes. The sampling flag is excluded from both.
        return HashCode.combine(1090526871, super.computeCurrentDefinitionHashCode(),
                getDefinitionHashCode(m_communicationObject),
                getDefinitionHashCode(m_propagationGraph),
                getDefinitionHashCode(m_intendedSignalStrategy));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        super.enumerateDependencies(enumerator);
        // The object and graph may be any type, hence enumerateAnyObject. Nulls are ignored.
        enumerator.enumerateAnyObject(m_communicationObject);
        enumerator.enumerateAnyObject(m_propagationGraph);
        enumerator.enumerate(m_intendedSignalStrategy);
    }

    /**
     * Gets the object at which the value is measured.
     */
    public final IServiceProvider getCommunicationObject() {
        return m_communicationObject;
    }

    /**
     * Sets the object at which the value is measured.
     * @param value The object.
     */
    public final void setCommunicationObject(IServiceProvider value) {
        // Once the object is frozen, this and the other property setters throw.
        throwIfFrozen();
        m_communicationObject = value;
    }

    /**
     * Gets the propagation graph that contains the object.
     */
    public final SignalPropagationGraph getPropagationGraph() {
        return m_propagationGraph;
    }

    /**
     * Sets the propagation graph that contains the object.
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
     * @param checkObject Whether to check also that a link of the propagation graph starts or ends at the object.
     */
    protected void validateProperties(EvaluatorGroup group, boolean checkObject) {
        // The group is checked before the properties, so a null group wins over a missing
        // property.
        if (group == null) {
            throw new ArgumentNullException("group");
        }
        // Only the first null property, in this order, is reported.
        PropertyInvalidException.validateNonNull(m_communicationObject, "CommunicationObject");
        PropertyInvalidException.validateNonNull(m_propagationGraph, "PropagationGraph");
        PropertyInvalidException.validateNonNull(m_intendedSignalStrategy, "IntendedSignalStrategy");
        if (checkObject) {
            LinkGraph graph = m_propagationGraph.getLinkGraph();
            // The object passes when at least one link ends or starts at it, so an object with
            // only outgoing links is valid. The TRANSMIT lookup runs only when no link is received
            // there.
            if (graph.findAllLinksAtNode(m_communicationObject, LinkGraphDirection.RECEIVE).length == 0
                    && graph.findAllLinksAtNode(m_communicationObject, LinkGraphDirection.TRANSMIT).length == 0) {
                // Thrown only when the object has no links in either direction, for example when
                // it is absent from the graph.
                throw new PropertyInvalidException("CommunicationObject", "No link of the propagation graph starts or ends at the communication object.");
            }
        }
    }
}
