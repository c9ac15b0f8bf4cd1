package agi.foundation.infrastructure;

import java.util.IdentityHashMap;

/**
 * Maps the objects being copied to their copies, so that shared objects are copied once.
 */
public class CopyContext {
    /**
     * Creates a context with an empty mapping.
     */
    public CopyContext() {}

    /**
     * Gets the copy made for an object in this context.
     *
     * @param objectToUpdate The original object, or null.
     * @return The copy already made for {@code objectToUpdate}, else {@code objectToUpdate} itself (null for null).
     */
    @SuppressWarnings("unchecked")
    public <T> T updateReference(T objectToUpdate) {
        Object copy = objectToUpdate == null ? null : m_copies.get(objectToUpdate);
        return copy != null ? (T) copy : objectToUpdate;
    }

    /**
     * Gets the copy made for an object in this context, cloning it (and recording the copy) when there is none.
     *
     * @param objectToClone The original object, or null.
     * @return The copy of {@code objectToClone} (null for null).
     */
    @SuppressWarnings("unchecked")
    public <T extends ICloneWithContext> T cloneIfNotMapped(T objectToClone) {
        if (objectToClone == null) {
            return null;
        }
        Object copy = m_copies.get(objectToClone);
        if (copy == null) {
            copy = objectToClone.clone(this);
            m_copies.put(objectToClone, copy);
        }
        return (T) copy;
    }

    private final IdentityHashMap<Object, Object> m_copies = new IdentityHashMap<Object, Object>();
}
