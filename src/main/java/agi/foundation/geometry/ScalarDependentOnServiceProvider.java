package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Motion1;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.Arrays;

import javax.annotation.Nonnull;

/**
 * A scalar whose value depends on a service provider (such as a link).
 */
public abstract class ScalarDependentOnServiceProvider extends DefinitionalObject {
    /**
     * Initializes a new instance.
     */
    protected ScalarDependentOnServiceProvider() {
    }

    /**
     * Initializes a new instance as a copy of an existing instance.
     * @param existingInstance The instance to copy.
     * @param context The context of the copy.
     */
    protected ScalarDependentOnServiceProvider(@Nonnull ScalarDependentOnServiceProvider existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
    }

    /**
     * Creates a scalar with a constant value, whatever the service provider.
     * @param value The constant value.
     * @return The constant scalar.
     */
    public static ScalarDependentOnServiceProvider toScalarDependentOnServiceProvider(double value) {
        return new ConstantScalar(value);
    }

    /**
     * Gets an evaluator of the scalar for {@code serviceProvider}.
     * @param group The group in which to create the evaluator.
     * @param serviceProvider The service provider (here: a link) the value depends on.
     * @return The evaluator.
     */
    public abstract ScalarEvaluator getEvaluator(EvaluatorGroup group, IServiceProvider serviceProvider);

    /** A constant value. */
    private static final class ConstantScalar extends ScalarDependentOnServiceProvider {
        private final double m_value;

        public ConstantScalar(double value) {
            m_value = value;
        }

        private ConstantScalar(@Nonnull ConstantScalar existingInstance, @Nonnull CopyContext context) {
            super(existingInstance, context);
            m_value = existingInstance.m_value;
        }

        @Override
        public Object clone(CopyContext context) {
            return new ConstantScalar(this, context);
        }

        @Override
        protected boolean checkForSameDefinition(DefinitionalObject other) {
            return other instanceof ConstantScalar && areSameDefinition(m_value, ((ConstantScalar) other).m_value);
        }

        @Override
        protected int computeCurrentDefinitionHashCode() {
            return HashCode.combine(1740341903, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_value));
        }

        @Override
        public ScalarEvaluator getEvaluator(EvaluatorGroup group, IServiceProvider serviceProvider) {
            return new ConstantEvaluator(group, m_value);
        }
    }

    /** Evaluates a constant: the value, and zero derivatives. */
    private static final class ConstantEvaluator extends ScalarEvaluator {
        private final double m_value;

        public ConstantEvaluator(EvaluatorGroup group, double value) {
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
        public Double evaluate(@Nonnull JulianDate date) {
            return m_value;
        }

        @Override
        public Motion1<Double> evaluate(@Nonnull JulianDate date, int order) {
            Double[] values = new Double[Math.max(order, 0) + 1];
            Arrays.fill(values, 0.0);
            values[0] = m_value;
            return new Motion1<Double>(values);
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals) {
            return consideredIntervals;
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date) {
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
    }
}
