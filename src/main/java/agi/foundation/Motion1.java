package agi.foundation;

import javax.annotation.Nonnull;

/**
 * A value with zero or more of its derivatives.
 *
 * @param <T> The type of the value.
 */
public final class Motion1<T>
{
    /**
     * Initializes a motion holding only a value (order 0).
     *
     * @param value The value.
     */
    public Motion1(T value)
    {
        m_valueAndDerivatives = new Object[] { value };
    }

    /**
     * Initializes a motion from a value and its derivatives.
     *
     * @param valueAndDerivatives Element 0 is the value, element i the i-th derivative.
     */
    public Motion1(@Nonnull T[] valueAndDerivatives)
    {
        m_valueAndDerivatives = valueAndDerivatives.clone();
    }

    /**
     * Gets the highest derivative held.
     */
    public int getOrder()
    {
        return m_valueAndDerivatives.length - 1;
    }

    /**
     * Gets the value (element 0).
     */
    @SuppressWarnings("unchecked")
    public T getValue()
    {
        return (T) m_valueAndDerivatives[0];
    }

    /**
     * Gets the first derivative (element 1).
     */
    @SuppressWarnings("unchecked")
    public T getFirstDerivative()
    {
        return (T) m_valueAndDerivatives[1];
    }

    private final Object[] m_valueAndDerivatives;
}
