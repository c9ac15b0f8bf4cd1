package agi.foundation.communications.signalpropagation;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * The consecutive signal propagation models of a link from a start model to a stop model, both included.
 */
public final class SignalPropagationModelChain extends DefinitionalObject {
    private SignalPropagationModel m_startModel;
    private SignalPropagationModel m_stopModel;

    /**
     * Initializes a new instance.
     * @param startModel The first model of the chain.
     * @param stopModel The last model of the chain (may be the start model).
     */
    public SignalPropagationModelChain(SignalPropagationModel startModel, SignalPropagationModel stopModel) {
        m_startModel = startModel;
        m_stopModel = stopModel;
    }

    private SignalPropagationModelChain(@Nonnull SignalPropagationModelChain existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
        m_startModel = context.updateReference(existingInstance.m_startModel);
        m_stopModel = context.updateReference(existingInstance.m_stopModel);
    }

    @Override
    public Object clone(CopyContext context) {
        return new SignalPropagationModelChain(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other) {
        SignalPropagationModelChain o = other instanceof SignalPropagationModelChain ? (SignalPropagationModelChain) other : null;
        return o != null
               && areSameDefinition(m_startModel, o.m_startModel)
               && areSameDefinition(m_stopModel, o.m_stopModel);
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        return HashCode.combine(1063172153,
                                super.computeCurrentDefinitionHashCode(),
                                getDefinitionHashCode(m_startModel),
                                getDefinitionHashCode(m_stopModel));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_startModel);
        enumerator.enumerate(m_stopModel);
    }

    /** Gets the first model of the chain. */
    public final SignalPropagationModel getStartModel() {
        return m_startModel;
    }

    /** Gets the last model of the chain. */
    public final SignalPropagationModel getStopModel() {
        return m_stopModel;
    }
}
