package agi.foundation.infrastructure;

/**
 * Visits the dependencies that a definitional object reports from
 * {@link DefinitionalObject#enumerateDependencies(DependencyEnumerator)}.
 */
public abstract class DependencyEnumerator {
    /**
     * Visits a definitional dependency; implementations ignore null.
     *
     * @param dependency The dependency.
     */
    public abstract void enumerate(DefinitionalObject dependency);

    /**
     * Visits a dependency of any type; implementations ignore null.
     *
     * @param dependency The dependency.
     */
    public abstract void enumerateAnyObject(Object dependency);
}
