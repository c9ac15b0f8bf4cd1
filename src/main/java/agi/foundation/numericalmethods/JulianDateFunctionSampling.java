package agi.foundation.numericalmethods;

import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.time.Duration;

import javax.annotation.Nonnull;

/**
 * Settings for sampling a function of time: the largest step and whether the function's own suggestion of the
 * next sample time is used.
 */
public class JulianDateFunctionSampling
{
    private boolean m_useFunctionSamplingSuggestion = true;
    @Nonnull
    private Duration m_maximumStep = Duration.fromSeconds(3600.0);

    /**
     * Initializes the default settings: suggestions used, maximum step one hour.
     */
    public JulianDateFunctionSampling()
    {
    }

    /** Gets whether the function's own next-sample suggestion is used (default true). */
    public final boolean getUseFunctionSamplingSuggestion()
    {
        return m_useFunctionSamplingSuggestion;
    }

    /**
     * Sets whether the function's own next-sample suggestion is used.
     *
     * @param value True to use the suggestion.
     */
    public final void setUseFunctionSamplingSuggestion(boolean value)
    {
        m_useFunctionSamplingSuggestion = value;
    }

    /** Gets the largest allowed step between samples (default one hour). */
    @Nonnull
    public final Duration getMaximumStep()
    {
        return m_maximumStep;
    }

    /**
     * Sets the largest allowed step between samples.
     *
     * @param value A positive duration.
     */
    public final void setMaximumStep(@Nonnull Duration value)
    {
        if (value == null)
        {
            throw new ArgumentNullException("value");
        }
        if (!(value.getTotalSeconds() > 0.0))
        {
            throw new ArgumentException("The maximum step must be greater than zero.", "value");
        }
        m_maximumStep = value;
    }
}
