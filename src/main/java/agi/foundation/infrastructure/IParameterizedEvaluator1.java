package agi.foundation.infrastructure;

import agi.foundation.IEvaluator;
import agi.foundation.time.JulianDate;

/**
 * An evaluator of a date and one parameter value.
 *
 * @param <TParameter1> The type of the parameter.
 * @param <TResult> The type of the result.
 */
public interface IParameterizedEvaluator1<TParameter1, TResult> extends IEvaluator {
    /**
     * Evaluates at a date for a parameter value.
     *
     * @param date The date.
     * @param parameter1 The parameter value.
     * @return The value at {@code date} for {@code parameter1}.
     */
    TResult evaluate(JulianDate date, TParameter1 parameter1);
}
