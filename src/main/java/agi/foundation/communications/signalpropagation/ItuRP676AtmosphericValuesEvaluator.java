package agi.foundation.communications.signalpropagation;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.ParameterizedEvaluator1;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/// <summary>
/// Base class for implementations which derive the atmospheric values for a given <see
/// cref="Cartographic"/> position at a specified date.
/// </summary>
public abstract class ItuRP676AtmosphericValuesEvaluator extends ParameterizedEvaluator1<Cartographic, ItuRP676AtmosphericValues> {
    /// <summary>
    /// Initializes a new instance of the {@link ItuRP676AtmosphericValuesEvaluator} class
    /// </summary>
    /// <param name="evaluatorGroup">The group to which this evaluator belongs.</param>
    protected ItuRP676AtmosphericValuesEvaluator(@Nonnull EvaluatorGroup evaluatorGroup) {
        super(evaluatorGroup);

        ComponentLibrary.getCommunications().validateLicense();
    }

    /// <summary>
    /// Initializes a new instance of the {@link ItuRP676AtmosphericValuesEvaluator} class
    /// </summary>
    /// <param name="evaluator">The evaluator instance from which to copy.</param>
    /// <param name="context">The context that manages copying of references, and ensures
    /// that shared objects are only copied once.</param>
    protected ItuRP676AtmosphericValuesEvaluator(@Nonnull ItuRP676AtmosphericValuesEvaluator evaluator, @Nonnull CopyContext context) {
        super(evaluator, context);
    }

    /// <summary>
    /// Returns this evaluator, since this evaluator is assumed to cache evaluated value
    /// during its most recent evaluation. Overriding this method should be acceptable for any
    /// single-valued, related evaluator.
    /// </summary>
    /// <returns>The evaluator which automatically caches the most recently
    /// evaluated value.</returns>
    public IEvaluator getCachingWrapper() {
        return this;
    }

    /// <summary>
    /// Gets the atmospheric values for a specified position.
    /// </summary>
    /// <param name="date">The date from which to evaluate atmospheric values.</param>
    /// <param name="position">The position defining the latitude and longitude at which to evaluate atmospheric values.</param>
    /// <returns>The derived atmospheric values for the specified position.</returns>
    @Override
    @Nonnull
    public abstract ItuRP676AtmosphericValues evaluate(@Nonnull JulianDate date, @Nonnull Cartographic position);
}
