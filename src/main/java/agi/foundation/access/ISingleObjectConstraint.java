package agi.foundation.access;

import agi.foundation.IServiceProvider;

/**
 * A constraint that applies to one object.
 */
public interface ISingleObjectConstraint
{
    /** Gets the constrained object. */
    IServiceProvider getConstrainedObject();

    /** Sets the constrained object. */
    void setConstrainedObject(IServiceProvider value);
}
