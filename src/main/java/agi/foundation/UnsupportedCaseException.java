package agi.foundation;

/**
 * Thrown when a switch meets a value it does not handle.
 */
public class UnsupportedCaseException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Initializes the exception.
     */
    public UnsupportedCaseException()
    {
        super("The case is not supported.");
    }
}
