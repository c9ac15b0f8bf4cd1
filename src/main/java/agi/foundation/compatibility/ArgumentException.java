package agi.foundation.compatibility;

/**
 * Thrown when an argument of a method is not valid.
 */
public class ArgumentException extends IllegalArgumentException {
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new exception.
     *
     * @param message The message that describes the problem.
     * @param parameterName The name of the parameter that is not valid.
     */
    public ArgumentException(String message, String parameterName) {
        super(message);
        m_parameterName = parameterName;
    }

    /**
     * Gets the name of the parameter that is not valid.
     */
    public final String getParameterName() {
        return m_parameterName;
    }

    private final String m_parameterName;
}
