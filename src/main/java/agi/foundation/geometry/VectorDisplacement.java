/*
 * Builds the vector from an initial point to a final point. getEvaluator creates the initial
 * point's evaluator, takes the frame that evaluator reports, observes the final point in that same
 * frame, and hands both point evaluators and that frame's axes to the private evaluator. That
 * evaluator subtracts the positions at each date. It owns both point evaluators: it remaps them
 * when cloned, closes them when disposed, and bases availability, time variation and thread safety
 * on both.
 */
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * The displacement from an initial point to a final point (final minus initial), with both points observed in
 * the frame of the initial point; the vector is expressed in that frame's axes.
 */
public class VectorDisplacement extends Vector {
    @Nonnull
    private final Point m_initialPoint;
    @Nonnull
    private final Point m_finalPoint;

    /**
     * Initializes a new instance.
     * @param initialPoint The point the displacement starts from.
     * @param finalPoint The point the displacement ends at.
     */
    public VectorDisplacement(@Nonnull Point initialPoint, @Nonnull Point finalPoint) {
        // Both points are checked here so that getEvaluator can use them without further checks.
        if (initialPoint == null) {
            throw new ArgumentNullException("initialPoint");
        }
        if (finalPoint == null) {
            throw new ArgumentNullException("finalPoint");
        }
        m_initialPoint = initialPoint;
        m_finalPoint = finalPoint;
    }

    /**
     * Gets an evaluator of the displacement (value and first derivative).
     * @param group The group in which to create the evaluator.
     * @return The evaluator, defined in the axes of the initial point's frame.
     */
    @Override
    public VectorEvaluator getEvaluator(EvaluatorGroup group) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }
        // The initial evaluator must be created first, because its frame decides where the final
        // point is observed; with both positions in one frame the subtraction is meaningful.
        PointEvaluator initialEvaluator = m_initialPoint.getEvaluator(group);
        ReferenceFrame frame = initialEvaluator.getDefinedInFrame();
        PointEvaluator finalEvaluator = GeometryTransformer.observePoint(m_finalPoint, frame, group);
        // The frame's axes are passed so that getDefinedInAxes reports the axes the result is
        // expressed in.
        return new Evaluator(group, initialEvaluator, finalEvaluator, frame.getAxes());
    }

    /**
     * Holds the two point evaluators whose difference it returns; it closes both when disposed, so
     * it takes ownership of them.
     */
    private static final class Evaluator extends VectorEvaluator {
        private boolean m_isDisposed;
        @Nonnull
        private PointEvaluator m_initialEvaluator;
        @Nonnull
        private PointEvaluator m_finalEvaluator;
        private final Axes m_axes;

        public Evaluator(EvaluatorGroup group, @Nonnull PointEvaluator initialEvaluator, @Nonnull PointEvaluator finalEvaluator, Axes axes) {
            super(group);
            m_initialEvaluator = initialEvaluator;
            m_finalEvaluator = finalEvaluator;
            m_axes = axes;
        }

        /**
         * References are first copied from the existing instance, then remapped through the
         * context so that a clone refers to the copied point evaluators.
         */
        private Evaluator(@Nonnull Evaluator existingInstance, @Nonnull CopyContext context) {
            super(existingInstance, context);
            m_initialEvaluator = existingInstance.m_initialEvaluator;
            m_finalEvaluator = existingInstance.m_finalEvaluator;
            m_axes = existingInstance.m_axes;
            updateEvaluatorReferences(context);
        }

        @Override
        public Object clone(CopyContext context) {
            return new Evaluator(this, context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context) {
            m_initialEvaluator = context.updateReference(m_initialEvaluator);
            m_finalEvaluator = context.updateReference(m_finalEvaluator);
        }

        @Override
        protected void dispose(boolean disposing) {
            // The flag stops a second dispose from closing the point evaluators again; nothing is
            // closed when disposing is false.
            if (!m_isDisposed && disposing) {
                m_isDisposed = true;
                m_initialEvaluator.close();
                m_finalEvaluator.close();
            }
        }

        @Override
        public Axes getDefinedInAxes() {
            return m_axes;
        }

        @Override
        public Motion1<Cartesian> evaluate(@Nonnull JulianDate date, int order) {
            Motion1<Cartesian> initial = m_initialEvaluator.evaluate(date, order);
            Motion1<Cartesian> end = m_finalEvaluator.evaluate(date, order);
            // For example, an initial position of (1, 0, 0) and a final position of (4, 4, 0) give
            // (3, 4, 0).
            Cartesian value = Cartesian.subtract(end.getValue(), initial.getValue());
            // Returns only the value when the caller asked for order 0, or when either point
            // supplied no first derivative. At most the first derivative is ever returned: asking
            // for order 2 still yields the value and the first derivative.
            if (order < 1 || initial.getOrder() < 1 || end.getOrder() < 1) {
                return new Motion1<Cartesian>(value);
            }
            return new Motion1<Cartesian>(new Cartesian[] { value, Cartesian.subtract(end.getFirstDerivative(), initial.getFirstDerivative()) });
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals) {
            // The availability comes from both point evaluators through the helper, not from this
            // evaluator alone.
            return EvaluatorHelper.getAvailabilityIntervals(consideredIntervals, m_initialEvaluator, m_finalEvaluator);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date) {
            return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_initialEvaluator, m_finalEvaluator);
        }

        @Override
        public boolean getIsTimeVarying() {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_initialEvaluator, m_finalEvaluator);
        }

        @Override
        public boolean getIsThreadSafe() {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_initialEvaluator, m_finalEvaluator);
        }
    }
}
