package agi.foundation.infrastructure;

/**
 * A placeholder for a value supplied when a parameterized evaluator evaluates.
 *
 * @param <T> The type of the value.
 */
public interface IEvaluatorParameter<T> {
    /**
     * Gets the value that evaluators read during the current evaluation.
     */
    T getValue();

    /**
     * Sets the value that evaluators read during the current evaluation.
     *
     * @param value The value.
     */
    void setValue(T value);
}
