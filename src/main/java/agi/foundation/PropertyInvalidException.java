package agi.foundation;

import java.util.Collection;

/**
 * Thrown when a property of an object is invalid for the requested operation.
 */
public class PropertyInvalidException extends IllegalStateException
{
    private static final long serialVersionUID = 1L;

    /**
     * Initializes the exception.
     *
     * @param propertyName The name of the invalid property.
     * @param message Why the property is invalid.
     */
    public PropertyInvalidException(String propertyName, String message)
    {
        super("Invalid property " + propertyName + ": " + message);
    }

    /**
     * Throws when {@code value} is null.
     *
     * @param value The property value.
     * @param propertyName The name of the property.
     */
    public static void validateNonNull(Object value, String propertyName)
    {
        validateNonNull(value, propertyName, "The value must not be null.");
    }

    /**
     * Throws with {@code message} when {@code value} is null.
     *
     * @param value The property value.
     * @param propertyName The name of the property.
     * @param message Why the property is invalid.
     */
    public static void validateNonNull(Object value, String propertyName, String message)
    {
        if (value == null)
        {
            throw new PropertyInvalidException(propertyName, message);
        }
    }

    /**
     * Throws when {@code value} is negative or NaN.
     *
     * @param value The property value.
     * @param propertyName The name of the property.
     */
    public static void validateNonNegative(double value, String propertyName)
    {
        if (!(value >= 0.0))
        {
            throw new PropertyInvalidException(propertyName, "The value must not be negative.");
        }
    }

    /**
     * Throws when {@code value} is zero, negative or NaN.
     *
     * @param value The property value.
     * @param propertyName The name of the property.
     */
    public static void validateGreaterThanZero(double value, String propertyName)
    {
        if (!(value > 0.0))
        {
            throw new PropertyInvalidException(propertyName, "The value must be greater than zero.");
        }
    }

    /**
     * Throws with {@code message} when {@code value} is outside [0, 1] or NaN.
     *
     * @param value The property value.
     * @param propertyName The name of the property.
     * @param message Why the property is invalid.
     */
    public static void validateZeroToOne(double value, String propertyName, String message)
    {
        if (!(value >= 0.0 && value <= 1.0))
        {
            throw new PropertyInvalidException(propertyName, message);
        }
    }

    /**
     * Throws with {@code message} when the collection is null or empty.
     *
     * @param value The property value.
     * @param propertyName The name of the property.
     * @param message Why the property is invalid.
     */
    public static void validateNotEmpty(Collection<?> value, String propertyName, String message)
    {
        if (value == null || value.isEmpty())
        {
            throw new PropertyInvalidException(propertyName, message);
        }
    }
}
