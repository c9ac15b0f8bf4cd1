package agi.foundation.communications;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A read-only, ordered collection of {@link Signal}s; the mutators of {@link java.util.Collection} throw
 * {@link UnsupportedOperationException}.
 */
public final class SignalCollection extends AbstractCollection<Signal> {
    /**
     * Creates a collection holding the given signals, in order.
     * @param signals The signals to copy.
     */
    public SignalCollection(@Nonnull Iterable<? extends Signal> signals) {
        ArrayList<Signal> list = new ArrayList<Signal>();
        for (Signal signal : signals) {
            list.add(signal);
        }
        m_signals = Collections.unmodifiableList(list);
    }

    @Override
    public Iterator<Signal> iterator() {
        return m_signals.iterator();
    }

    @Override
    public int size() {
        return m_signals.size();
    }

    /**
     * Returns a collection with {@link Signal#applyGain} applied to every signal.
     * @param gain The gain, as a ratio.
     */
    @Nonnull
    public SignalCollection applyGain(final double gain) {
        return modifySignalsWithoutRemoval(new SignalModificationMethod() {
            @Override
            public Signal invoke(Signal signal) {
                return signal.applyGain(gain);
            }
        });
    }

    /**
     * Returns a collection in which each signal is replaced by {@code changeSignal.invoke(signal)}, same count and order.
     * @param changeSignal The modification applied to each signal.
     */
    @Nonnull
    public SignalCollection modifySignalsWithoutRemoval(@Nonnull SignalModificationMethod changeSignal) {
        ArrayList<Signal> modified = new ArrayList<Signal>(m_signals.size());
        for (Signal signal : m_signals) {
            modified.add(changeSignal.invoke(signal));
        }
        return new SignalCollection(modified);
    }

    @Nonnull private final List<Signal> m_signals;
}
