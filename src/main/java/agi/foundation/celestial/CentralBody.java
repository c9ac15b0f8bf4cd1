package agi.foundation.celestial;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.Arrays;

import javax.annotation.Nonnull;

/**
 * A central body (planet or moon) with a body-fixed reference frame and a reference ellipsoid.
 */
public abstract class CentralBody extends DefinitionalObject {
    @Nonnull
    private final ReferenceFrame m_fixedFrame;
    // Set by the concrete body.
    Ellipsoid m_shape;

    /**
     * Initializes a new instance with its own root fixed frame.
     */
    protected CentralBody() {
        FixedFrameOrigin origin = new FixedFrameOrigin();
        m_fixedFrame = new ReferenceFrame(origin, new FixedAxes());
        origin.m_frame = m_fixedFrame;
    }

    /**
     * Initializes a new instance as a copy of an existing instance (sharing its fixed frame and shape).
     * @param existingInstance The instance to copy.
     * @param context The context of the copy.
     */
    protected CentralBody(@Nonnull CentralBody existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
        m_fixedFrame = context.updateReference(existingInstance.m_fixedFrame);
        m_shape = existingInstance.m_shape;
    }

    /**
     * Gets the body-fixed reference frame: a root frame, whose origin is the body's centre.
     */
    @Nonnull
    public final ReferenceFrame getFixedFrame() {
        return m_fixedFrame;
    }

    /**
     * Gets the reference ellipsoid of the body, in its fixed frame.
     */
    public final Ellipsoid getShape() {
        return m_shape;
    }

    /** The origin of a root frame: zero in the frame itself. */
    private static final class FixedFrameOrigin extends Point {
        private ReferenceFrame m_frame;

        @Override
        public PointEvaluator getEvaluator(EvaluatorGroup group) {
            return new OriginEvaluator(group, m_frame);
        }
    }

    private static final class OriginEvaluator extends PointEvaluator {
        private final ReferenceFrame m_frame;

        public OriginEvaluator(EvaluatorGroup group, ReferenceFrame frame) {
            super(group);
            m_frame = frame;
        }

        private OriginEvaluator(@Nonnull OriginEvaluator existingInstance, @Nonnull CopyContext context) {
            super(existingInstance, context);
            m_frame = existingInstance.m_frame;
        }

        @Override
        public Object clone(CopyContext context) {
            return new OriginEvaluator(this, context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context) {
        }

        @Override
        public ReferenceFrame getDefinedInFrame() {
            return m_frame;
        }

        @Override
        public Motion1<Cartesian> evaluate(@Nonnull JulianDate date, int order) {
            Cartesian[] values = new Cartesian[Math.max(order, 0) + 1];
            Arrays.fill(values, new Cartesian());
            return new Motion1<Cartesian>(values);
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

    /** Root axes: the identity, with no parent axes. */
    private static final class FixedAxes extends Axes {
        @Override
        public AxesEvaluator getEvaluator(EvaluatorGroup group) {
            return new IdentityEvaluator(group);
        }
    }

    private static final class IdentityEvaluator extends AxesEvaluator {
        public IdentityEvaluator(EvaluatorGroup group) {
            super(group);
        }

        private IdentityEvaluator(@Nonnull IdentityEvaluator existingInstance, @Nonnull CopyContext context) {
            super(existingInstance, context);
        }

        @Override
        public Object clone(CopyContext context) {
            return new IdentityEvaluator(this, context);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context) {
        }

        @Override
        public Axes getDefinedInAxes() {
            return null;
        }

        @Override
        public UnitQuaternion evaluate(@Nonnull JulianDate date) {
            return new UnitQuaternion(1.0, 0.0, 0.0, 0.0);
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
