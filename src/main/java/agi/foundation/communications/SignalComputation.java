package agi.foundation.communications;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.EvaluatorParameter;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.IEvaluatorParameter;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * A value computed per signal. The evaluator reads the signal being processed from {@link #getParameter()}.
 */
public abstract class SignalComputation extends DefinitionalObject {
    /**
     * Creates the computation.
     */
    protected SignalComputation() {
        m_parameter = new EvaluatorParameter<Signal>();
    }

    /**
     * Copy constructor; the copy has its own parameter.
     * @param existingInstance The computation to copy.
     * @param context The context of the copy.
     */
    protected SignalComputation(@Nonnull SignalComputation existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
        m_parameter = new EvaluatorParameter<Signal>();
    }

    /**
     * Returns a computation whose value is {@code value} for every signal.
     * @param value The constant value.
     */
    @Nonnull
    public static SignalComputation toSignalComputation(double value) {
        return new ConstantSignalComputation(value);
    }

    /**
     * Gets an evaluator of the value for the signal held by {@link #getParameter()}.
     * @param group The group that owns the evaluator.
     */
    public abstract Evaluator<Double> getEvaluator(EvaluatorGroup group);

    /**
     * Gets the parameter that stands for the signal being processed.
     */
    @Nonnull
    public final IEvaluatorParameter<Signal> getParameter() {
        return m_parameter;
    }

    @Nonnull private final EvaluatorParameter<Signal> m_parameter;

    /** A computation with a constant value. */
    private static final class ConstantSignalComputation extends SignalComputation {
        ConstantSignalComputation(double value) {
            m_value = value;
        }

        private ConstantSignalComputation(@Nonnull ConstantSignalComputation existingInstance, @Nonnull CopyContext context) {
            super(existingInstance, context);
            m_value = existingInstance.m_value;
        }

        @Override
        public Object clone(CopyContext context) {
            return new ConstantSignalComputation(this, context);
        }

        @Override
        protected boolean checkForSameDefinition(DefinitionalObject other) {
            return other instanceof ConstantSignalComputation
                    && areSameDefinition(m_value, ((ConstantSignalComputation) other).m_value);
        }

        @Override
        protected int computeCurrentDefinitionHashCode() {
            return HashCode.combine(1394857261, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_value));
        }

        @Override
        public Evaluator<Double> getEvaluator(EvaluatorGroup group) {
            if (group == null) {
                throw new ArgumentNullException("group");
            }
            return new ConstantEvaluator(group, m_value);
        }

        private final double m_value;
    }

    /** An evaluator of a constant value. */
    private static final class ConstantEvaluator extends Evaluator<Double> {
        ConstantEvaluator(@Nonnull EvaluatorGroup group, double value) {
            super(group);
            m_value = value;
        }

        private ConstantEvaluator(@Nonnull ConstantEvaluator existingInstance, @Nonnull CopyContext context) {
            super(existingInstance, context);
            m_value = existingInstance.m_value;
        }

        @Override
        public Object clone(CopyContext context) {
            return new ConstantEvaluator(this, context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context) {
        }

        @Override
        public Double evaluate(JulianDate date) {
            return m_value;
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals) {
            return consideredIntervals;
        }

        @Override
        public boolean isAvailable(JulianDate date) {
            return true;
        }

        @Override
        public boolean getIsTimeVarying() {
            return false;
        }

        @Override
        public boolean getIsThreadSafe() {
            return true;
        }

        private final double m_value;
    }
}
