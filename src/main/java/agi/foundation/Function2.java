package agi.foundation;

/**
 * A user-supplied function of one independent variable.
 *
 * @param <TIndependent> The type of the independent variable.
 * @param <TDependent> The type of the function value.
 */
public abstract class Function2<TIndependent, TDependent>
{
    /**
     * Initializes the function.
     */
    protected Function2()
    {
    }

    /**
     * Computes the function value.
     *
     * @param value The independent variable.
     * @return The function value.
     */
    public abstract TDependent evaluate(TIndependent value);

    /**
     * Releases resources held by the function; does nothing by default.
     */
    public void close()
    {
    }
}
