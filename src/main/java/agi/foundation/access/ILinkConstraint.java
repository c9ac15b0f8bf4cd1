package agi.foundation.access;

import agi.foundation.IServiceProvider;

/**
 * A constraint that applies to one end of a link.
 */
public interface ILinkConstraint
{
    /** Gets the constrained link. */
    IServiceProvider getConstrainedLink();

    /** Sets the constrained link. */
    void setConstrainedLink(IServiceProvider value);

    /** Gets the end of the link to which the constraint applies. */
    LinkRole getConstrainedLinkEnd();

    /** Sets the end of the link to which the constraint applies. */
    void setConstrainedLinkEnd(LinkRole value);
}
