/*
 * Checks that LowNoiseAmplifier computes a Friis cascade noise temperature from its input-line
 * gain, LNA gain, output-line gain, noise factor and reference temperature, and adds it to every
 * signal from its input processor. Setters change the result, and no input processor makes
 * getSignalEvaluator throw PropertyInvalidException.
 */
package agi.foundation.communications.signalprocessing;

import static org.junit.Assert.assertEquals;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TestScenario;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalEvaluator;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

import java.util.Iterator;

import org.junit.Before;
import org.junit.Test;

public class LowNoiseAmplifierTest {
    @Before
    public void setUp() {
        TestScenario.license();
    }

    /** The caller's input stage: a processor that outputs fixed signals. */
    private static final class Input extends SignalProcessor {
        private final TestScenario.ConstantSource m_source;

        Input(Signal... signals) {
            m_source = new TestScenario.ConstantSource(signals);
        }

        @Override
        public SignalProcessor getInputSignalProcessor() {
            // The chain starts at this stage, so there is no input and the setter ignores its
            // value.
            return null;
        }

        @Override
        public void setInputSignalProcessor(SignalProcessor value) {
        }

        @Override
        public SignalEvaluator getSignalEvaluator(EvaluatorGroup group, SignalPropagationGraph graph) {
            return m_source.getSignalEvaluator(group, graph);
        }

        @Override
        public Object clone(CopyContext context) {
            return this;
        }

        @Override
        protected boolean checkForSameDefinition(DefinitionalObject other) {
            return other == this;
        }
    }

    /** Friis: lossy input line, LNA core, lossy output line, all at the reference temperature t0. */
    private static double friis(double inputGain, double lnaGain, double outputGain, double noiseFactor, double t0) {
        // A lossy line with gain g at t0 adds (1/g − 1)·t0; for 0.8 at 290 K this is 72.5 K.
        double inputStage = (1.0 / inputGain - 1.0) * t0;
        // The core adds (F − 1)·t0 = 145 K, referred to the input by dividing by 0.8 to give
        // 181.25 K.
        double core = (noiseFactor - 1.0) * t0;
        // The output line adds 290 K, divided by 0.8·100 = 80 to give 3.625 K, for a total of
        // 257.375 K.
        double outputStage = (1.0 / outputGain - 1.0) * t0;
        return inputStage + core / inputGain + outputStage / (inputGain * lnaGain);
    }

    @Test
    public void addsTheCascadedNoiseTemperatureToEverySignal() {
        Signal quiet = new Signal(8.0e9, 1.0e-12, 7.9e9, 8.1e9);
        Signal noisy = new Signal(8.2e9, 2.0e-12, 8.1e9, 8.3e9).addNoiseTemperature(50.0);
        // The arguments follow the same order as friis: input gain, LNA gain, output gain, noise
        // factor, reference temperature.
        LowNoiseAmplifier lna = new LowNoiseAmplifier(new Input(quiet, noisy), 0.8, 100.0, 0.5, 1.5, 290.0);
        double expected = friis(0.8, 100.0, 0.5, 1.5, 290.0);
        assertEquals(expected, lna.getNoiseTemperature(), 1e-9);

        SignalCollection out = lna.getSignalEvaluator(new EvaluatorGroup(), new SignalPropagationGraph()).evaluate(TestScenario.EPOCH);
        assertEquals(2, out.size());
        Iterator<Signal> signals = out.iterator();
        // Outputs keep input order, and each gains the cascade temperature on top of any it
        // already had, such as the 50 K on noisy.
        assertEquals(quiet.addNoiseTemperature(expected), signals.next());
        assertEquals(noisy.addNoiseTemperature(expected), signals.next());

        // Each setter recomputes the cascade.
        lna.setLnaGain(10.0);
        lna.setReferenceTemperature(300.0);
        // 75 + 150/0.8 + 300/8 = 75 + 187.5 + 37.5 = 300 K.
        assertEquals(friis(0.8, 10.0, 0.5, 1.5, 300.0), lna.getNoiseTemperature(), 1e-9);
    }

    @Test(expected = PropertyInvalidException.class)
    public void withoutAnInputProcessorTheEvaluatorIsRefused() {
        new LowNoiseAmplifier(null, 0.8, 100.0, 0.5, 1.5, 290.0).getSignalEvaluator(new EvaluatorGroup(), new SignalPropagationGraph());
    }
}
