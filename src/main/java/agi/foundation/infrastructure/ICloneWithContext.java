package agi.foundation.infrastructure;

/**
 * An object that can be copied through a {@link CopyContext}.
 */
public interface ICloneWithContext {
    /**
     * Creates a copy of this object whose references are mapped through the context.
     *
     * @param context The context that maps originals to their copies.
     * @return The copy.
     */
    Object clone(CopyContext context);
}
