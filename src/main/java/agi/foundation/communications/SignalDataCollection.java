package agi.foundation.communications;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObjectCollection;

import javax.annotation.Nonnull;

/**
 * A collection of data to be attached to signals.
 */
public final class SignalDataCollection extends DefinitionalObjectCollection<Object> {
    /**
     * Creates an empty collection.
     */
    public SignalDataCollection() {
    }

    /**
     * Creates a collection holding the given items, in order.
     * @param data The items to copy.
     */
    public SignalDataCollection(@Nonnull Iterable<?> data) {
        for (Object datum : data) {
            add(datum);
        }
    }

    private SignalDataCollection(@Nonnull SignalDataCollection existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
    }

    @Override
    public Object clone(CopyContext context) {
        return new SignalDataCollection(this, context);
    }
}
