package agi.foundation.infrastructure;

/**
 * An evaluator parameter whose value is held separately for each thread.
 *
 * @param <T> The type of the value.
 */
public final class EvaluatorParameter<T> implements IEvaluatorParameter<T> {
    /**
     * Creates a new parameter with no value (null) on every thread.
     */
    public EvaluatorParameter() {}

    /**
     * Gets the value set on the current thread, or null.
     */
    @Override
    public T getValue() {
        return m_value.get();
    }

    /**
     * Sets the value for the current thread.
     *
     * @param value The value.
     */
    @Override
    public void setValue(T value) {
        m_value.set(value);
    }

    private final ThreadLocal<T> m_value = new ThreadLocal<T>();
}
