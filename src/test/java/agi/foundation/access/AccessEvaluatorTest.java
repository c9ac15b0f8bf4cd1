/*
 * Checks that access evaluation of a MinimumMaximumAccessConstraint subclass finds where a known
 * function crosses its bounds. It also checks that LinkGraph returns a node's links by direction.
 * ParabolaConstraint adds one Threshold evaluator to the query builder for each enabled bound.
 * Each Threshold reports f(t) = (t - 100)^2 through getConstraintValueFromFunctionValue and
 * suggests samples 9 s apart, so every crossing must be located between samples to meet the 1e-5 s
 * tolerance.
 */
package agi.foundation.access;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Motion1;
import agi.foundation.TestScenario;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class AccessEvaluatorTest {
    @Test
    public void findsTheCrossingsOfBothBoundsWithinTolerance() {
        // f(t) = (t - 100)^2 falls through 400 and 900 on its way down to 0 and back: 400 < f < 900 on (70, 80) and (120, 130).
        ParabolaConstraint constraint = new ParabolaConstraint();
        constraint.setMinimumValue(400.0);
        constraint.setMaximumValue(900.0);
        TimeIntervalCollection satisfied = constraint.getEvaluator(new EvaluatorGroup())
                .evaluate(new TimeInterval(TestScenario.EPOCH, TestScenario.EPOCH.addSeconds(300.0)));
        assertEquals(2, satisfied.size());
        double[] crossings = { 70, 80, 120, 130 };
        // Index i / 2 picks the interval and i % 2 picks its start or stop. For example, i = 3
        // reads the stop of the second interval, expected at 130 s.
        for (int i = 0; i < 4; ++i) {
            TimeInterval interval = satisfied.get(i / 2);
            JulianDate crossing = i % 2 == 0 ? interval.getStart() : interval.getStop();
            assertEquals(crossings[i], crossing.subtract(TestScenario.EPOCH).getTotalSeconds(), 1e-5);
        }

        // Only the minimum is set here. f is at least 400 wherever |t - 100| is at least 20, so
        // access runs up to 80 s and again from 120 s.
        ParabolaConstraint minimumOnly = new ParabolaConstraint();
        minimumOnly.setMinimumValue(400.0);
        TimeIntervalCollection above = minimumOnly.getEvaluator(new EvaluatorGroup())
                .evaluate(new TimeInterval(TestScenario.EPOCH, TestScenario.EPOCH.addSeconds(300.0)));
        assertEquals(2, above.size());
        // f(0) = 10000 already exceeds 400, so the first interval begins at the start of the
        // evaluated interval rather than at a found crossing.
        assertEquals(TestScenario.EPOCH, above.get(0).getStart());
        assertEquals(80.0, above.get(0).getStop().subtract(TestScenario.EPOCH).getTotalSeconds(), 1e-5);
        assertEquals(120.0, above.get(1).getStart().subtract(TestScenario.EPOCH).getTotalSeconds(), 1e-5);
    }

    @Test
    public void findsLinksByDirectionAtANode() {
        IServiceProvider a = new TestScenario.Platform(TestScenario.position(0, 0, 0));
        IServiceProvider b = new TestScenario.Platform(TestScenario.position(1, 0, 0));
        IServiceProvider c = new TestScenario.Platform(TestScenario.position(2, 0, 0));
        // The second argument of each link is its receiving end: ab and cb end at b, and ba starts
        // at b.
        TestScenario.Link ab = new TestScenario.Link(a, b), cb = new TestScenario.Link(c, b), ba = new TestScenario.Link(b, a);
        LinkGraph graph = new LinkGraph();
        graph.addLink(ab);
        graph.addLink(cb);
        graph.addLink(ba);
        // Adding ab a second time must not create a second entry, because the RECEIVE result below
        // expects ab once, ahead of cb in insertion order.
        graph.addLink(ab);
        assertArrayEquals(new IServiceProvider[] { ab, cb }, graph.findAllLinksAtNode(b, LinkGraphDirection.RECEIVE));
        assertArrayEquals(new IServiceProvider[] { ba }, graph.findAllLinksAtNode(b, LinkGraphDirection.TRANSMIT));
        // c only transmits, on cb, so nothing is received at c and the result is an empty array.
        assertArrayEquals(new IServiceProvider[0], graph.findAllLinksAtNode(c, LinkGraphDirection.RECEIVE));
    }

    /** A constraint on f(t) = (t - 100)^2, t in seconds from the epoch. */
    private static final class ParabolaConstraint extends MinimumMaximumAccessConstraint {
        @Override
        public Object clone(CopyContext context) {
            return this;
        }

        @Override
        protected boolean checkForSameDefinition(MinimumMaximumAccessConstraint other) {
            return other == this;
        }

        @Override
        public void buildQueryEvaluator(ConstraintQueryBuilder builder, EvaluatorGroup group) {
            // Each enabled bound gets its own Threshold. The isMinimum flag tells the base
            // evaluator which bound the function value is compared with.
            if (getIsMinimumEnabled()) {
                builder.addConstraintFunction(new Threshold(group, this, true));
            }
            if (getIsMaximumEnabled()) {
                builder.addConstraintFunction(new Threshold(group, this, false));
            }
        }
    }

    private static final class Threshold extends MinimumMaximumAccessConstraint.MinMaxThresholdEvaluator {
        Threshold(EvaluatorGroup group, MinimumMaximumAccessConstraint constraint, boolean isMinimum) {
            super(group, constraint, isMinimum);
        }

        @Override
        public Motion1<Double> evaluate(JulianDate date, int order) {
            double t = date.subtract(TestScenario.EPOCH).getTotalSeconds();
            // Only the value is returned, whatever order is asked for. For example, t = 70 gives
            // (70 - 100)^2 = 900, which equals the maximum bound in the first test.
            return new Motion1<Double>(getConstraintValueFromFunctionValue((t - 100.0) * (t - 100.0)));
        }

        @Override
        public JulianDate getNextSampleSuggestion(JulianDate currentSampleTime) {
            // With a fixed 9 s step, the asserted crossings at 70, 80, 120 and 130 s fall between
            // samples.
            return currentSampleTime.addSeconds(9.0);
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
            return true;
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
            return this;
        }
    }
}
