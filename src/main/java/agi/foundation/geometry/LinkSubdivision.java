package agi.foundation.geometry;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Divides a link into sections, given as distances along the link from the transmitter.
 */
public abstract class LinkSubdivision extends DefinitionalObject {
    /**
     * Initializes a new instance.
     */
    protected LinkSubdivision() {
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The instance to copy.
     * @param context The context of the copy.
     */
    protected LinkSubdivision(@Nonnull LinkSubdivision existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
    }

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other) {
        LinkSubdivision o = other instanceof LinkSubdivision ? (LinkSubdivision) other : null;
        return o != null && checkForSameDefinition(o);
    }

    /**
     * Determines whether {@code other} defines the same subdivision as this instance.
     * @param other The subdivision to compare with.
     * @return true when both define the same subdivision.
     */
    protected abstract boolean checkForSameDefinition(LinkSubdivision other);

    /**
     * Gets an evaluator of the subdivision of {@code link}.
     * @param group The group in which to create the evaluator.
     * @param link The link to subdivide.
     * @return An evaluator of the ascending distances (m) along the link from the transmitter; an empty list
     * means the link is not subdivided.
     */
    public abstract Evaluator<List<Double>> getLinkSubdivisionEvaluator(EvaluatorGroup group, IServiceProvider link);
}
