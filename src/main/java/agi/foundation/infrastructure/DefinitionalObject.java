package agi.foundation.infrastructure;

/**
 * The base class of objects that define something (a model, a parameter, a collection of them): they can be
 * copied, frozen, and compared by definition.
 */
public abstract class DefinitionalObject implements ICloneWithContext {
    /**
     * Creates a new, unfrozen object.
     */
    protected DefinitionalObject() {}

    /**
     * Copy constructor; the copy is not frozen.
     *
     * @param existingInstance The object to copy.
     * @param context The context that maps originals to their copies.
     */
    protected DefinitionalObject(DefinitionalObject existingInstance, CopyContext context) {}

    @Override
    public abstract Object clone(CopyContext context);

    /**
     * Checks whether another object defines the same thing as this one.
     *
     * @param other The object to compare with.
     * @return True when {@code other} has the same definition.
     */
    protected abstract boolean checkForSameDefinition(DefinitionalObject other);

    /**
     * Computes a hash code of the current definition; objects of the same definition give the same hash code.
     * Subclasses combine their state with the base hash code.
     *
     * @return The hash code; by default a hash of the class.
     */
    protected int computeCurrentDefinitionHashCode() {
        return getClass().getName().hashCode();
    }

    /**
     * Reports the definitional objects this object refers to; by default nothing.
     *
     * @param enumerator The enumerator that visits each dependency.
     */
    public void enumerateDependencies(DependencyEnumerator enumerator) {}

    /**
     * Checks whether another object defines the same thing as this one.
     *
     * @param other The object to compare with.
     * @return True for this very instance, the result of {@link #checkForSameDefinition(DefinitionalObject)} for
     *         another definitional object, false otherwise.
     */
    public final boolean isSameDefinition(Object other) {
        if (other == this) {
            return true;
        }
        return other instanceof DefinitionalObject && checkForSameDefinition((DefinitionalObject) other);
    }

    /**
     * Freezes this object, so that it can no longer be changed, and then the objects it owns.
     */
    public final void freeze() {
        if (m_isFrozen) {
            return;
        }
        m_isFrozen = true;
        freezeAggregatedObjects();
    }

    /**
     * Freezes the objects that this object owns; by default nothing.
     */
    protected void freezeAggregatedObjects() {}

    /**
     * Throws when this object is frozen; called by every mutator.
     *
     * @throws IllegalStateException When this object is frozen.
     */
    protected final void throwIfFrozen() {
        if (m_isFrozen) {
            throw new IllegalStateException("This object is frozen and cannot be changed.");
        }
    }

    /**
     * Compares two values by definition: exact equality, with NaN equal to NaN.
     *
     * @param first The first value.
     * @param second The second value.
     * @return True when both are the same.
     */
    public static boolean areSameDefinition(double first, double second) {
        return first == second || (Double.isNaN(first) && Double.isNaN(second));
    }

    /**
     * Compares two values by definition.
     *
     * @param first The first value.
     * @param second The second value.
     * @return True when both are equal.
     */
    public static boolean areSameDefinition(boolean first, boolean second) {
        return first == second;
    }

    /**
     * Compares two objects by definition: {@link #isSameDefinition} for definitional objects, {@code equals}
     * otherwise; two nulls are the same.
     *
     * @param first The first object, or null.
     * @param second The second object, or null.
     * @return True when both have the same definition.
     */
    public static boolean areSameDefinition(Object first, Object second) {
        if (first == null || second == null) {
            return first == second;
        }
        if (first instanceof DefinitionalObject) {
            return ((DefinitionalObject) first).isSameDefinition(second);
        }
        return first.equals(second);
    }

    /**
     * Gets the definition hash code of a value, consistent with {@link #areSameDefinition(double, double)}.
     *
     * @param value The value.
     * @return The hash code.
     */
    public static int getDefinitionHashCode(double value) {
        return value == 0.0 ? 0 : Double.hashCode(value);
    }

    /**
     * Gets the definition hash code of a value.
     *
     * @param value The value.
     * @return The hash code.
     */
    public static int getDefinitionHashCode(boolean value) {
        return Boolean.hashCode(value);
    }

    /**
     * Gets the definition hash code of an object: 0 for null, the current definition hash code for a definitional
     * object, {@code hashCode} otherwise.
     *
     * @param value The object, or null.
     * @return The hash code.
     */
    public static int getDefinitionHashCode(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof DefinitionalObject) {
            return ((DefinitionalObject) value).computeCurrentDefinitionHashCode();
        }
        return value.hashCode();
    }

    private boolean m_isFrozen;
}
