package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Expresses points, vectors and axes in other reference frames and axes. Frames are related through their
 * origins (each defined in a parent frame) and axes through their evaluators' parent axes; both are compared
 * by reference. Derivatives are rotated as vectors and translated by the origins' derivatives; the terms due to
 * the rate of rotation between axes are neglected (exact for axes that do not rotate relative to each other).
 * Only the value and the first derivative are transformed.
 */
public final class GeometryTransformer {
    private GeometryTransformer() {
    }

    /**
     * Gets an evaluator of {@code point} expressed in {@code inFrame}.
     * @param point The point to observe.
     * @param inFrame The frame in which to express it.
     * @param group The group in which to create the evaluators.
     * @return The point's own evaluator when it is already defined in {@code inFrame}, else a transforming evaluator.
     */
    public static PointEvaluator observePoint(@Nonnull Point point, @Nonnull ReferenceFrame inFrame, @Nonnull EvaluatorGroup group) {
        if (point == null) {
            throw new ArgumentNullException("point");
        }
        if (inFrame == null) {
            throw new ArgumentNullException("inFrame");
        }
        PointEvaluator evaluator = point.getEvaluator(group);
        ReferenceFrame frame = evaluator.getDefinedInFrame();
        if (frame == inFrame) {
            return evaluator;
        }

        List<ReferenceFrame> fromChain = frameChain(frame, group);
        List<ReferenceFrame> toChain = frameChain(inFrame, group);
        ReferenceFrame common = null;
        for (ReferenceFrame candidate : fromChain) {
            if (toChain.contains(candidate)) {
                common = candidate;
                break;
            }
        }
        if (common == null) {
            throw new IllegalArgumentException("The point cannot be expressed in the requested reference frame: no chain of frame origins relates the two frames.");
        }

        // Up from the point's frame to the common frame, then down to the requested frame.
        int upCount = fromChain.indexOf(common);
        int count = common == inFrame ? upCount : upCount + 1;
        PointEvaluator[] origins = new PointEvaluator[count];
        AxesEvaluator[] rotations = new AxesEvaluator[count];
        for (int i = 0; i < upCount; ++i) {
            ReferenceFrame child = fromChain.get(i);
            origins[i] = child.getOrigin().getEvaluator(group);
            rotations[i] = getAxesTransformation(child.getAxes(), fromChain.get(i + 1).getAxes(), group);
        }
        if (common != inFrame) {
            origins[upCount] = observePoint(inFrame.getOrigin(), common, group);
            rotations[upCount] = getAxesTransformation(common.getAxes(), inFrame.getAxes(), group);
        }
        return new TransformedPointEvaluator(group, evaluator, origins, rotations, upCount, inFrame);
    }

    /**
     * Gets an evaluator of {@code vector} expressed in {@code inAxes}.
     * @param vector The vector to observe.
     * @param inAxes The axes in which to express it.
     * @param group The group in which to create the evaluators.
     * @return The vector's own evaluator when it is already defined in {@code inAxes}, else a rotating evaluator.
     */
    public static VectorEvaluator observeVector(@Nonnull Vector vector, @Nonnull Axes inAxes, @Nonnull EvaluatorGroup group) {
        if (vector == null) {
            throw new ArgumentNullException("vector");
        }
        if (inAxes == null) {
            throw new ArgumentNullException("inAxes");
        }
        VectorEvaluator evaluator = vector.getEvaluator(group);
        if (evaluator.getDefinedInAxes() == inAxes) {
            return evaluator;
        }
        return new RotatedVectorEvaluator(group, evaluator, getAxesTransformation(evaluator.getDefinedInAxes(), inAxes, group), inAxes);
    }

    /**
     * Gets an evaluator of the rotation from {@code fromAxes} to {@code toAxes}: a vector expressed in
     * {@code fromAxes}, rotated by the value, is the same vector expressed in {@code toAxes}.
     * @param fromAxes The axes to rotate from.
     * @param toAxes The axes to rotate to.
     * @param group The group in which to create the evaluators.
     * @return The evaluator (the identity when the axes are the same).
     */
    public static AxesEvaluator getAxesTransformation(@Nonnull Axes fromAxes, @Nonnull Axes toAxes, @Nonnull EvaluatorGroup group) {
        if (fromAxes == null) {
            throw new ArgumentNullException("fromAxes");
        }
        if (toAxes == null) {
            throw new ArgumentNullException("toAxes");
        }
        if (group == null) {
            throw new ArgumentNullException("group");
        }
        if (fromAxes == toAxes) {
            return new AxesChainEvaluator(group, fromAxes, new AxesEvaluator[0], 0);
        }

        List<AxesEvaluator> fromChain = new ArrayList<AxesEvaluator>();
        List<Axes> fromAxesChain = axesChain(fromAxes, group, fromChain);
        List<AxesEvaluator> toChain = new ArrayList<AxesEvaluator>();
        List<Axes> toAxesChain = axesChain(toAxes, group, toChain);
        int upCount = -1;
        for (int i = 0; i < fromAxesChain.size(); ++i) {
            if (toAxesChain.contains(fromAxesChain.get(i))) {
                upCount = i;
                break;
            }
        }
        if (upCount < 0) {
            throw new IllegalArgumentException("No transformation relates the two axes: they have no common parent axes.");
        }
        int downCount = toAxesChain.indexOf(fromAxesChain.get(upCount));

        // Rotations up to the common axes (conjugated), then down from it to toAxes.
        AxesEvaluator[] evaluators = new AxesEvaluator[upCount + downCount];
        for (int i = 0; i < upCount; ++i) {
            evaluators[i] = fromChain.get(i);
        }
        for (int j = 0; j < downCount; ++j) {
            evaluators[upCount + j] = toChain.get(downCount - 1 - j);
        }
        return new AxesChainEvaluator(group, fromAxes, evaluators, upCount);
    }

    // The frames from 'frame' up to its root, following the frames in which the origins are defined.
    private static List<ReferenceFrame> frameChain(ReferenceFrame frame, EvaluatorGroup group) {
        List<ReferenceFrame> chain = new ArrayList<ReferenceFrame>();
        while (frame != null && !chain.contains(frame)) {
            chain.add(frame);
            frame = frame.getOrigin().getEvaluator(group).getDefinedInFrame();
        }
        return chain;
    }

    // The axes from 'axes' up to its root; 'evaluators' receives the evaluator of each axes but the root.
    private static List<Axes> axesChain(Axes axes, EvaluatorGroup group, List<AxesEvaluator> evaluators) {
        List<Axes> chain = new ArrayList<Axes>();
        while (axes != null && !chain.contains(axes)) {
            chain.add(axes);
            AxesEvaluator evaluator = axes.getEvaluator(group);
            axes = evaluator.getDefinedInAxes();
            if (axes != null && !chain.contains(axes)) {
                evaluators.add(evaluator);
            }
        }
        return chain;
    }

    // The value and, when available up to 'order', the first derivative.
    private static Cartesian[] valueAndDerivative(Motion1<Cartesian> motion, int order) {
        return order >= 1 && motion.getOrder() >= 1
                ? new Cartesian[] { motion.getValue(), motion.getFirstDerivative() }
                : new Cartesian[] { motion.getValue() };
    }

    private static Cartesian[] rotate(Cartesian[] values, UnitQuaternion rotation) {
        for (int k = 0; k < values.length; ++k) {
            values[k] = values[k].rotate(rotation);
        }
        return values;
    }

    /** Composes the rotations of a chain of axes evaluators; the first {@code m_upCount} are inverted. */
    private static final class AxesChainEvaluator extends AxesEvaluator {
        private boolean m_isDisposed;
        private final Axes m_fromAxes;
        private AxesEvaluator[] m_evaluators;
        private final int m_upCount;

        public AxesChainEvaluator(EvaluatorGroup group, Axes fromAxes, AxesEvaluator[] evaluators, int upCount) {
            super(group);
            m_fromAxes = fromAxes;
            m_evaluators = evaluators;
            m_upCount = upCount;
        }

        private AxesChainEvaluator(@Nonnull AxesChainEvaluator existingInstance, @Nonnull CopyContext context) {
            super(existingInstance, context);
            m_fromAxes = existingInstance.m_fromAxes;
            m_evaluators = existingInstance.m_evaluators.clone();
            m_upCount = existingInstance.m_upCount;
            updateEvaluatorReferences(context);
        }

        @Override
        public Object clone(CopyContext context) {
            return new AxesChainEvaluator(this, context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context) {
            for (int i = 0; i < m_evaluators.length; ++i) {
                m_evaluators[i] = context.updateReference(m_evaluators[i]);
            }
        }

        @Override
        protected void dispose(boolean disposing) {
            if (!m_isDisposed && disposing) {
                m_isDisposed = true;
                for (AxesEvaluator evaluator : m_evaluators) {
                    evaluator.close();
                }
            }
        }

        @Override
        public Axes getDefinedInAxes() {
            return m_fromAxes;
        }

        @Override
        public UnitQuaternion evaluate(@Nonnull JulianDate date) {
            UnitQuaternion result = new UnitQuaternion(1.0, 0.0, 0.0, 0.0);
            for (int i = 0; i < m_evaluators.length; ++i) {
                UnitQuaternion step = m_evaluators[i].evaluate(date);
                result = result.multiply(i < m_upCount ? step.conjugate() : step);
            }
            return result;
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals) {
            return EvaluatorHelper.getAvailabilityIntervals(consideredIntervals, m_evaluators);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date) {
            return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_evaluators);
        }

        @Override
        public boolean getIsTimeVarying() {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_evaluators);
        }

        @Override
        public boolean getIsThreadSafe() {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_evaluators);
        }
    }

    /** A vector evaluator rotated into other axes. */
    private static final class RotatedVectorEvaluator extends VectorEvaluator {
        private boolean m_isDisposed;
        private VectorEvaluator m_vectorEvaluator;
        private AxesEvaluator m_rotationEvaluator;
        private final Axes m_axes;

        public RotatedVectorEvaluator(EvaluatorGroup group, VectorEvaluator vectorEvaluator, AxesEvaluator rotationEvaluator, Axes axes) {
            super(group);
            m_vectorEvaluator = vectorEvaluator;
            m_rotationEvaluator = rotationEvaluator;
            m_axes = axes;
        }

        private RotatedVectorEvaluator(@Nonnull RotatedVectorEvaluator existingInstance, @Nonnull CopyContext context) {
            super(existingInstance, context);
            m_vectorEvaluator = existingInstance.m_vectorEvaluator;
            m_rotationEvaluator = existingInstance.m_rotationEvaluator;
            m_axes = existingInstance.m_axes;
            updateEvaluatorReferences(context);
        }

        @Override
        public Object clone(CopyContext context) {
            return new RotatedVectorEvaluator(this, context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context) {
            m_vectorEvaluator = context.updateReference(m_vectorEvaluator);
            m_rotationEvaluator = context.updateReference(m_rotationEvaluator);
        }

        @Override
        protected void dispose(boolean disposing) {
            if (!m_isDisposed && disposing) {
                m_isDisposed = true;
                m_vectorEvaluator.close();
                m_rotationEvaluator.close();
            }
        }

        @Override
        public Axes getDefinedInAxes() {
            return m_axes;
        }

        @Override
        public Motion1<Cartesian> evaluate(@Nonnull JulianDate date, int order) {
            Cartesian[] values = valueAndDerivative(m_vectorEvaluator.evaluate(date, order), order);
            return new Motion1<Cartesian>(rotate(values, m_rotationEvaluator.evaluate(date)));
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals) {
            return EvaluatorHelper.getAvailabilityIntervals(consideredIntervals, m_vectorEvaluator, m_rotationEvaluator);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date) {
            return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_vectorEvaluator, m_rotationEvaluator);
        }

        @Override
        public boolean getIsTimeVarying() {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_vectorEvaluator, m_rotationEvaluator);
        }

        @Override
        public boolean getIsThreadSafe() {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_vectorEvaluator, m_rotationEvaluator);
        }
    }

    /**
     * A point evaluator carried through a chain of frames: the first {@code m_upCount} steps go from a frame to
     * its parent (p = origin + rotate(p)), the optional last one from the common frame down to the requested
     * frame (p = rotate(p - origin)).
     */
    private static final class TransformedPointEvaluator extends PointEvaluator {
        private boolean m_isDisposed;
        private PointEvaluator m_pointEvaluator;
        private PointEvaluator[] m_originEvaluators;
        private AxesEvaluator[] m_rotationEvaluators;
        private final int m_upCount;
        private final ReferenceFrame m_frame;

        public TransformedPointEvaluator(EvaluatorGroup group, PointEvaluator pointEvaluator, PointEvaluator[] originEvaluators,
                                         AxesEvaluator[] rotationEvaluators, int upCount, ReferenceFrame frame) {
            super(group);
            m_pointEvaluator = pointEvaluator;
            m_originEvaluators = originEvaluators;
            m_rotationEvaluators = rotationEvaluators;
            m_upCount = upCount;
            m_frame = frame;
        }

        private TransformedPointEvaluator(@Nonnull TransformedPointEvaluator existingInstance, @Nonnull CopyContext context) {
            super(existingInstance, context);
            m_pointEvaluator = existingInstance.m_pointEvaluator;
            m_originEvaluators = existingInstance.m_originEvaluators.clone();
            m_rotationEvaluators = existingInstance.m_rotationEvaluators.clone();
            m_upCount = existingInstance.m_upCount;
            m_frame = existingInstance.m_frame;
            updateEvaluatorReferences(context);
        }

        @Override
        public Object clone(CopyContext context) {
            return new TransformedPointEvaluator(this, context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context) {
            m_pointEvaluator = context.updateReference(m_pointEvaluator);
            for (int i = 0; i < m_originEvaluators.length; ++i) {
                m_originEvaluators[i] = context.updateReference(m_originEvaluators[i]);
                m_rotationEvaluators[i] = context.updateReference(m_rotationEvaluators[i]);
            }
        }

        @Override
        protected void dispose(boolean disposing) {
            if (!m_isDisposed && disposing) {
                m_isDisposed = true;
                m_pointEvaluator.close();
                for (int i = 0; i < m_originEvaluators.length; ++i) {
                    m_originEvaluators[i].close();
                    m_rotationEvaluators[i].close();
                }
            }
        }

        @Override
        public ReferenceFrame getDefinedInFrame() {
            return m_frame;
        }

        @Override
        public Motion1<Cartesian> evaluate(@Nonnull JulianDate date, int order) {
            Cartesian[] values = valueAndDerivative(m_pointEvaluator.evaluate(date, order), order);
            for (int i = 0; i < m_originEvaluators.length; ++i) {
                Cartesian[] origin = valueAndDerivative(m_originEvaluators[i].evaluate(date, order), order);
                UnitQuaternion rotation = m_rotationEvaluators[i].evaluate(date);
                Cartesian[] result = new Cartesian[Math.min(values.length, origin.length)];
                for (int k = 0; k < result.length; ++k) {
                    result[k] = i < m_upCount
                            ? Cartesian.add(origin[k], values[k].rotate(rotation))
                            : Cartesian.subtract(values[k], origin[k]).rotate(rotation);
                }
                values = result;
            }
            return new Motion1<Cartesian>(values);
        }

        private List<agi.foundation.Evaluator<?>> all() {
            List<agi.foundation.Evaluator<?>> all = new ArrayList<agi.foundation.Evaluator<?>>();
            all.add(m_pointEvaluator);
            for (int i = 0; i < m_originEvaluators.length; ++i) {
                all.add(m_originEvaluators[i]);
                all.add(m_rotationEvaluators[i]);
            }
            return all;
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals) {
            return EvaluatorHelper.getAvailabilityIntervals(consideredIntervals, all().toArray(new agi.foundation.Evaluator<?>[0]));
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date) {
            return EvaluatorHelper.allEvaluatorsAreAvailable(date, all().toArray(new agi.foundation.Evaluator<?>[0]));
        }

        @Override
        public boolean getIsTimeVarying() {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(all().toArray(new agi.foundation.Evaluator<?>[0]));
        }

        @Override
        public boolean getIsThreadSafe() {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(all().toArray(new agi.foundation.Evaluator<?>[0]));
        }
    }
}
