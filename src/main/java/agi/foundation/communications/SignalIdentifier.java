package agi.foundation.communications;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nonnull;

/**
 * Identifies the signals of one transmitter. Each new identifier carries a unique key, which copies keep;
 * two identifiers have the same definition exactly when their keys are equal.
 */
public final class SignalIdentifier extends DefinitionalObject {
    /**
     * Creates an identifier with a new unique key.
     */
    public SignalIdentifier() {
        m_key = s_nextKey.getAndIncrement();
    }

    private SignalIdentifier(@Nonnull SignalIdentifier existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
        m_key = existingInstance.m_key;
    }

    @Override
    public Object clone(CopyContext context) {
        return new SignalIdentifier(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other) {
        return other instanceof SignalIdentifier && ((SignalIdentifier) other).m_key == m_key;
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        return HashCode.combine(-1620437891, super.computeCurrentDefinitionHashCode(), Long.hashCode(m_key));
    }

    private static final AtomicLong s_nextKey = new AtomicLong();

    private final long m_key;
}
