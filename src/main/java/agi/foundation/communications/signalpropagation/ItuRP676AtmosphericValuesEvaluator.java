package agi.foundation.communications.signalpropagation;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.ParameterizedEvaluator1;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * Base class for implementations which derive the atmospheric values for a given {@link Cartographic} position at a specified date.
 */
public abstract class ItuRP676AtmosphericValuesEvaluator extends ParameterizedEvaluator1<Cartographic, ItuRP676AtmosphericValues> {
    /**
     * Initializes a new instance of the {@link ItuRP676AtmosphericValuesEvaluator} class
     *
     * @param evaluatorGroup The group to which this evaluator belongs.
     */
    protected ItuRP676AtmosphericValuesEvaluator(@Nonnull EvaluatorGroup evaluatorGroup) {
        super(evaluatorGroup);

        // Every newly built evaluator checks the communications license after the base group
        // setup. The copy constructor below does not repeat the check, because its source was
        // already built through this path.
        ComponentLibrary.getCommunications().validateLicense();
    }

    /**
     * Initializes a new instance of the {@link ItuRP676AtmosphericValuesEvaluator} class
     *
     * @param evaluator The evaluator instance from which to copy.
     * @param context The context that manages copying of references, and ensures
     * that shared objects are only copied once.
     */
    protected ItuRP676AtmosphericValuesEvaluator(@Nonnull ItuRP676AtmosphericValuesEvaluator evaluator, @Nonnull CopyContext context) {
        // Copies base evaluator state through the context, so references shared with other copied
        // evaluators are copied only once.
        super(evaluator, context);
    }

    /**
     * Returns this evaluator, since this evaluator is assumed to cache evaluated value
     * during its most recent evaluation. Overriding this method should be acceptable for any
     * single-valued, related evaluator.
     *
     * @return The evaluator which automatically caches the most recently
     * evaluated value.
     */
    public IEvaluator getCachingWrapper() {
        // No separate caching wrapper is created, so callers get this same instance back.
        // Subclasses are relied on to keep their own most recent result.
        return this;
    }

    /**
     * Gets the atmospheric values for a specified position.
     *
     * @param date The date from which to evaluate atmospheric values.
     * @param position The position defining the latitude and longitude at which to evaluate atmospheric values.
     * @return The derived atmospheric values for the specified position.
     */
    @Override
    @Nonnull
    public abstract ItuRP676AtmosphericValues evaluate(@Nonnull JulianDate date, @Nonnull Cartographic position);
}
