/*
 * Tests two geometry paths. GeometryTransformer.observePoint must refuse a frame whose axes are
 * not connected to the Earth-fixed axes, and its error message must name the axes. A
 * VectorDisplacement between two points moving at constant velocity must give their position
 * difference and its rate, expressed in the Earth-fixed axes. RootAxes supplies the unrelated
 * axes: its evaluator reports no parent and the identity rotation at every date.
 */
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.TestScenario;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class GeometryTransformerTest {
    @Test
    public void unrelatedAxesGiveAClearError() {
        // The frame's origin moves with the test's point helper, but its axes come from RootAxes,
        // so no chain of transformations reaches them.
        ReferenceFrame unrelated = new ReferenceFrame(new TestScenario.MovingPoint(new Cartesian()), new RootAxes());
        try {
            GeometryTransformer.observePoint(new TestScenario.MovingPoint(new Cartesian(1, 2, 3)), unrelated, new EvaluatorGroup());
            fail("No transformation relates the Earth's fixed axes to a separate root axes.");
        } catch (IllegalArgumentException expected) {
            // The check only needs the word "axes" in the message; the message is also passed as
            // the assertion text so a failure shows it.
            assertTrue(expected.getMessage(), expected.getMessage().contains("axes"));
        }
    }

    @Test
    public void displacementAndItsRateBetweenMovingPoints() {
        Cartesian p1 = TestScenario.position(0, 0, 0), p2 = TestScenario.position(1, 1, 1000);
        Cartesian v1 = new Cartesian(1, 2, 3), v2 = new Cartesian(-4, 0, 7);
        VectorDisplacement displacement = new VectorDisplacement(new TestScenario.MovingPoint(p1, v1), new TestScenario.MovingPoint(p2, v2));
        VectorEvaluator evaluator = displacement.getEvaluator(new EvaluatorGroup());
        assertTrue(evaluator.getDefinedInAxes() == TestScenario.earthFixed().getAxes());
        // Order 1 asks for the value and its first derivative, 10 s after the epoch.
        Motion1<Cartesian> motion = evaluator.evaluate(TestScenario.EPOCH.addSeconds(10.0), 1);
        // The rate is v2 - v1 = (-5, -2, 4). The value at 10 s is then p2 - p1 + 10 times the
        // rate, so the given positions hold at the epoch.
        Cartesian rate = new Cartesian(-5, -2, 4);
        assertClose(Cartesian.add(Cartesian.subtract(p2, p1), Cartesian.multiply(rate, 10.0)), motion.getValue());
        assertClose(rate, motion.getFirstDerivative());
    }

    private static void assertClose(Cartesian expected, Cartesian actual) {
        assertEquals(0.0, Cartesian.subtract(expected, actual).getMagnitude(), 1e-6);
    }

    /** Axes with no parent, unrelated to the Earth's. */
    private static final class RootAxes extends Axes {
        @Override
        public AxesEvaluator getEvaluator(EvaluatorGroup group) {
            return new AxesEvaluator(group) {
                @Override
                public Axes getDefinedInAxes() {
                    // A null parent is what leaves these axes unconnected to the Earth's axes.
                    return null;
                }

                @Override
                public UnitQuaternion evaluate(JulianDate date) {
                    return new UnitQuaternion(1, 0, 0, 0);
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

                @Override
                public void updateEvaluatorReferences(CopyContext context) {
                }

                @Override
                public Object clone(CopyContext context) {
                    // The evaluator holds no state, so sharing one instance stands in for a copy.
                    return this;
                }
            };
        }
    }
}
