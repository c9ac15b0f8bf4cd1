package agi.foundation.compatibility;

/**
 * Thrown when a null reference is passed to a method that does not accept it.
 */
public class ArgumentNullException extends ArgumentException {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new exception for the given parameter.
     *
     * @param parameterName The name of the parameter that is null.
     */
    public ArgumentNullException(String parameterName) {
        super(parameterName + " must not be null", parameterName);
    }
}
