package agi.foundation.communications.signalpropagation;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.communications.SignalCollection;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * Applies a {@link SignalPropagationModel} to the signals arriving at the receiver of a link.
 * Subclasses implement the {@link IEvaluator} members (availability, thread safety, copying).
 */
public abstract class SignalPropagator implements IEvaluator {
    private final EvaluatorGroup m_group;
    private boolean m_isClosed;

    /**
     * Initializes a new instance.
     * @param group The group that owns this propagator.
     */
    protected SignalPropagator(@Nonnull EvaluatorGroup group) {
        m_group = group;
    }

    /**
     * Initializes a new instance as a copy of another.
     * @param existingInstance The instance to copy.
     * @param context The context of the broader copy operation.
     */
    protected SignalPropagator(@Nonnull SignalPropagator existingInstance, @Nonnull CopyContext context) {
        m_group = context.updateReference(existingInstance.m_group);
    }

    /**
     * Propagates signals along the link.
     * @param date The time at which the signals are received.
     * @param signals The signals before this model.
     * @return The signals after this model.
     */
    public abstract SignalCollection propagate(JulianDate date, SignalCollection signals);

    /** Gets the group that owns this propagator. */
    @Override
    public final EvaluatorGroup getGroup() {
        return m_group;
    }

    /** Returns this propagator: propagators are not wrapped for caching. */
    @Override
    public IEvaluator getCachingWrapper() {
        return this;
    }

    /** Releases this propagator (calls {@code dispose(true)} once). */
    @Override
    public final void close() {
        if (!m_isClosed) {
            m_isClosed = true;
            dispose(true);
        }
    }

    /**
     * Releases the evaluators this propagator holds.
     * @param disposing true when called from {@link #close()}.
     */
    protected void dispose(boolean disposing) {
    }
}
