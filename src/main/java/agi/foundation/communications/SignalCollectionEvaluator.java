/*
 * Combines several signal evaluators into one: evaluate asks each child, in the order given at
 * construction, for its signals at a date and joins them into one SignalCollection. The child list
 * is copied from the caller's iterable and, on clone, redirected through the copy context to the
 * copied children. Availability, time variation and thread safety come from the children through
 * EvaluatorHelper, and disposal closes every child once.
 */
package agi.foundation.communications;

import agi.foundation.EvaluatorGroup;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * A {@link SignalEvaluator} whose result is the results of several signal evaluators, concatenated in order.
 */
public final class SignalCollectionEvaluator extends SignalEvaluator {
    /**
     * Creates the evaluator.
     * @param group The group that owns the evaluator.
     * @param evaluators The evaluators whose results are combined.
     */
    public SignalCollectionEvaluator(@Nonnull EvaluatorGroup group, @Nonnull Iterable<? extends SignalEvaluator> evaluators) {
        super(group);
        // Rejects a null iterable before iterating it; the children are copied into a new list, so
        // later changes to the caller's iterable do not change this evaluator.
        if (evaluators == null) {
            throw new ArgumentNullException("evaluators");
        }
        m_evaluators = new ArrayList<SignalEvaluator>();
        for (SignalEvaluator evaluator : evaluators) {
            m_evaluators.add(evaluator);
        }
    }

    private SignalCollectionEvaluator(@Nonnull SignalCollectionEvaluator existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
        m_evaluators = new ArrayList<SignalEvaluator>(existingInstance.m_evaluators);
        // Runs after the list copy: each entry is swapped for the context's updated reference, so
        // the clone points at copied children rather than at the original's.
        updateEvaluatorReferences(context);
    }

    @Override
    public Object clone(CopyContext context) {
        return new SignalCollectionEvaluator(this, context);
    }

    @Override
    public void updateEvaluatorReferences(CopyContext context) {
        for (int i = 0; i < m_evaluators.size(); ++i) {
            m_evaluators.set(i, context.updateReference(m_evaluators.get(i)));
        }
    }

    @Override
    protected void dispose(boolean disposing) {
        // The flag makes repeated disposal close the children only once; with disposing false,
        // nothing is closed.
        if (!m_isDisposed && disposing) {
            m_isDisposed = true;
            for (SignalEvaluator evaluator : m_evaluators) {
                evaluator.close();
            }
        }
    }

    @Override
    public SignalCollection evaluate(JulianDate date) {
        ArrayList<Signal> signals = new ArrayList<Signal>();
        for (SignalEvaluator evaluator : m_evaluators) {
            // Results keep child order: children returning two and three signals give five, with
            // the first child's two first; with no children the collection is empty.
            signals.addAll(evaluator.evaluate(date));
        }
        return new SignalCollection(signals);
    }

    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals) {
        return EvaluatorHelper.getAvailabilityIntervals(consideredIntervals, children());
    }

    @Override
    public boolean isAvailable(JulianDate date) {
        return EvaluatorHelper.allEvaluatorsAreAvailable(date, children());
    }

    @Override
    public boolean getIsTimeVarying() {
        return EvaluatorHelper.anyEvaluatorIsTimeVarying(children());
    }

    @Override
    public boolean getIsThreadSafe() {
        return EvaluatorHelper.allEvaluatorsAreThreadSafe(children());
    }

    private SignalEvaluator[] children() {
        return m_evaluators.toArray(new SignalEvaluator[0]);
    }

    @Nonnull private final ArrayList<SignalEvaluator> m_evaluators;
    private boolean m_isDisposed;
}
