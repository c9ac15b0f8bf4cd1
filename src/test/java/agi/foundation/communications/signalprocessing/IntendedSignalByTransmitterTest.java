/*
 * Checks that IntendedSignalByTransmitter picks the signal carrying its transmitter's identifier
 * as the intended one and reports every other signal as unintended. When no signal matches, the
 * intended evaluator gives the base signal and all signals are unintended, in source order.
 */
package agi.foundation.communications.signalprocessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import agi.foundation.EvaluatorGroup;
import agi.foundation.TestScenario;
import agi.foundation.communications.IIdentifiableTransmitterService;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalIdentifier;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.CopyContext;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class IntendedSignalByTransmitterTest {
    @Before
    public void setUp() {
        TestScenario.license();
    }

    private static TestScenario.Platform transmitter(final SignalIdentifier identifier) {
        // The platform's transmitter service is a lambda that returns the given identifier.
        return new TestScenario.Platform(new Cartesian(7.0e6, 0.0, 0.0), (IIdentifiableTransmitterService) () -> identifier);
    }

    /** The transmitter's signal is the intended one and the other the unintended; with no match, the base signal. */
    @Test
    public void separatesTheTransmittersSignalFromTheOthers() {
        SignalIdentifier mine = new SignalIdentifier();
        SignalIdentifier other = new SignalIdentifier();
        // A copy of the identifier is the same definition, as signals carry copies.
        Signal intended = new Signal(2.0e9, 1.0, 1.9e9, 2.1e9).addData(mine.clone(new CopyContext()));
        Signal interferer = new Signal(2.0e9, 3.0, 1.9e9, 2.1e9).addData(other);
        // The interferer comes first, which fixes the order expected in the unintended lists.
        TestScenario.ConstantSource source = new TestScenario.ConstantSource(interferer, intended);
        EvaluatorGroup group = new EvaluatorGroup();
        SignalPropagationGraph graph = new SignalPropagationGraph();

        IntendedSignalByTransmitter strategy = new IntendedSignalByTransmitter(transmitter(mine));
        // assertSame shows that the very signal object from the source is returned.
        assertSame(intended, strategy.getIntendedSignalEvaluator(group, graph, source).evaluate(TestScenario.EPOCH));
        assertEquals(Arrays.asList(interferer),
                new ArrayList<>(strategy.getUnintendedSignalEvaluator(group, graph, source).evaluate(TestScenario.EPOCH)));

        // A fresh identifier matches neither signal.
        IntendedSignalByTransmitter noMatch = new IntendedSignalByTransmitter(transmitter(new SignalIdentifier()));
        assertSame(Signal.getBaseSignal(), noMatch.getIntendedSignalEvaluator(group, graph, source).evaluate(TestScenario.EPOCH));
        assertEquals(Arrays.asList(interferer, intended),
                new ArrayList<>(noMatch.getUnintendedSignalEvaluator(group, graph, source).evaluate(TestScenario.EPOCH)));
    }
}
