package agi.foundation.infrastructure;

/**
 * Options for parameterizing an evaluator.
 */
public enum ParameterAction {
    /**
     * Parameterizing with a parameter the evaluator does not use is not an error.
     */
    ALLOW_SURPLUS_PARAMETERS
}
