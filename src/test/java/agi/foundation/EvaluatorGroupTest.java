/*
 * Tests evaluator groups: a propagation model returns the same propagator for the same link and
 * group but another for a different link or group, and a parameterized evaluator hands each call's
 * argument to the evaluator it wraps through an evaluator parameter.
 */
package agi.foundation;

import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.signalpropagation.BeerLambertLawAtmosphericAttenuationModel;
import agi.foundation.infrastructure.EvaluatorParameter;
import agi.foundation.infrastructure.ParameterAction;
import agi.foundation.infrastructure.ParameterizedEvaluator1;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

public class EvaluatorGroupTest {
    @Test
    public void createEvaluatorReusesTheEvaluatorOfAnEqualRequest() {
        BeerLambertLawAtmosphericAttenuationModel model = new BeerLambertLawAtmosphericAttenuationModel();
        TestScenario.Platform receiver = new TestScenario.Platform(TestScenario.position(0, 0, 0));
        TestScenario.Link link = new TestScenario.Link(new TestScenario.Platform(TestScenario.position(0, 0, 1e6)), receiver, model);
        // The transmitter sits one degree of longitude away, so other is a distinct link sharing
        // the receiver and the model.
        TestScenario.Link other = new TestScenario.Link(new TestScenario.Platform(TestScenario.position(1, 0, 1e6)), receiver, model);
        EvaluatorGroup group = new EvaluatorGroup();
        // Propagators are compared by identity, so the first assertion proves reuse rather than
        // equality.
        assertSame(model.getSignalPropagator(group, link), model.getSignalPropagator(group, link));
        assertNotSame(model.getSignalPropagator(group, link), model.getSignalPropagator(group, other));
        assertNotSame(model.getSignalPropagator(group, link), model.getSignalPropagator(new EvaluatorGroup(), link));
    }

    @Test
    public void parameterizedEvaluatorFeedsEachValueToTheParameter() {
        final EvaluatorParameter<Signal> parameter = new EvaluatorParameter<Signal>();
        EvaluatorGroup group = new EvaluatorGroup();
        // The reader ignores the date and returns whatever the parameter holds when evaluated,
        // exposing the value the parameterized evaluator set.
        TestScenario.Source reader = new TestScenario.Source(group) {
            @Override
            public SignalCollection evaluate(agi.foundation.time.JulianDate date) {
                return TestScenario.signals(parameter.getValue());
            }
        };
        ParameterizedEvaluator1<Signal, SignalCollection> evaluator =
                group.parameterize(reader, parameter, ParameterAction.ALLOW_SURPLUS_PARAMETERS);
        Signal first = new Signal(1e9, 1.0, 0.9e9, 1.1e9);
        Signal second = new Signal(2e9, 3.0, 1.9e9, 2.1e9);
        // Identity checks show the signal passes through unchanged; the size check shows earlier
        // calls leave nothing behind.
        assertSame(first, evaluator.evaluate(TestScenario.EPOCH, first).iterator().next());
        assertSame(second, evaluator.evaluate(TestScenario.EPOCH, second).iterator().next());
        assertEquals(1, evaluator.evaluate(TestScenario.EPOCH, second).size());
    }
}
