package agi.foundation;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a type argument at run time: create it as {@code new TypeLiteral<X>() {}}.
 *
 * @param <T> The captured type.
 */
public abstract class TypeLiteral<T>
{
    /**
     * Captures the type argument of the anonymous subclass.
     */
    @SuppressWarnings("unchecked")
    protected TypeLiteral()
    {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType))
        {
            throw new IllegalStateException("A TypeLiteral must be created with a type argument.");
        }
        Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
        if (type instanceof ParameterizedType)
        {
            type = ((ParameterizedType) type).getRawType();
        }
        if (!(type instanceof Class))
        {
            throw new IllegalStateException("The type argument of a TypeLiteral must be a class or interface: " + type);
        }
        m_rawType = (Class<? super T>) type;
    }

    /**
     * Gets the class of the captured type (without its type arguments).
     *
     * @return The raw class.
     */
    public final Class<? super T> getRawType()
    {
        return m_rawType;
    }

    private final Class<? super T> m_rawType;
}
