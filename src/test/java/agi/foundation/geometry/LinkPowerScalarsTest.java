/*
 * Tests the link power scalars on one simple link. The transmitter emits two 10 GHz signals: 3 W
 * tagged with another identifier, and 1 W tagged with its own. The link applies three constant
 * gains, 0.5, 0.1 and 0.02, and IntendedSignalByTransmitter picks the signal whose identifier the
 * transmitter reports. Each scalar is evaluated 10 s after the epoch through a new evaluator
 * group, and every expected value follows from products of the gains. Gain is a constant-gain
 * model, FrontEnd is a first receiver processor, and dependencies collects whatever a scalar
 * enumerates.
 */
package agi.foundation.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TestScenario;
import agi.foundation.communications.IIdentifiableTransmitterService;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalEvaluator;
import agi.foundation.communications.SignalIdentifier;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.signalprocessing.ISignalOutputService;
import agi.foundation.communications.signalprocessing.IntendedSignalByTransmitter;
import agi.foundation.communications.signalprocessing.LowNoiseAmplifier;
import agi.foundation.communications.signalprocessing.SignalProcessor;
import agi.foundation.communications.signalpropagation.SignalPropagationModel;
import agi.foundation.communications.signalpropagation.SignalPropagationModelChain;
import agi.foundation.communications.signalpropagation.SignalPropagator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The link scalars read a 10 GHz, 1 W transmitted signal after three models of known gain. */
public class LinkPowerScalarsTest {
    private static final double FREQUENCY = 10e9;
    private static final double SPEED_OF_LIGHT = 299792458.0;

    /**
     * The same identifier tags the intended signal and is returned by the transmitter's
     * identifiable service; the strategy matches on it.
     */
    private final SignalIdentifier m_identifier = new SignalIdentifier();
    /**
     * The gains are all different, so leaving out, adding or reordering any model changes the
     * product that the tests check.
     */
    private final Gain m_first = new Gain(0.5);
    private final Gain m_second = new Gain(0.1);
    private final Gain m_third = new Gain(0.02);
    private TestScenario.Platform m_receiver;
    private TestScenario.Link m_link;
    private SignalPropagationGraph m_graph;
    private IntendedSignalByTransmitter m_strategy;

    @Before
    public void setUp() {
        TestScenario.license();
        // Another transmitter's stronger signal comes first: the strategy must pick the intended one.
        Signal other = new Signal(FREQUENCY, 3.0, FREQUENCY - 5e6, FREQUENCY + 5e6).addData(new SignalIdentifier());
        Signal intended = new Signal(FREQUENCY, 1.0, FREQUENCY - 5e6, FREQUENCY + 5e6).addData(m_identifier);
        TestScenario.Platform transmitter = new TestScenario.Platform(TestScenario.position(0, 0, 0),
                new TestScenario.ConstantSource(other, intended), (IIdentifiableTransmitterService) () -> m_identifier);
        m_receiver = new TestScenario.Platform(TestScenario.position(0, 0, 1000));
        // The models are passed in order along the link; the SelectedModels checks compare chains
        // against this order.
        m_link = new TestScenario.Link(transmitter, m_receiver, m_first, m_second, m_third);
        m_graph = new SignalPropagationGraph();
        m_graph.addLink(m_link);
        m_strategy = new IntendedSignalByTransmitter(transmitter);
    }

    private static double value(Scalar scalar) {
        // Each call builds a new EvaluatorGroup, so no evaluator is shared between scalars.
        return scalar.getEvaluator(new EvaluatorGroup()).evaluate(TestScenario.EPOCH.addSeconds(10.0));
    }

    @Test
    public void receivedIsotropicPowerIsTheTransmittedPowerTimesTheModelGains() {
        // 1 W x 0.5 x 0.1 x 0.02 = 0.001 W.
        assertEquals(1.0 * 0.5 * 0.1 * 0.02, value(new ScalarReceivedIsotropicPower(m_link, m_graph, m_strategy)), 1e-15);
    }

    @Test
    public void receivedPowerFluxDensityIsThePowerOverTheIsotropicAperture() {
        // An isotropic aperture is lambda^2/(4 pi), so the flux density is P x 4 pi (f/c)^2. At 10
        // GHz f/c is about 33.36 per metre, which gives about 13.98 W/m^2.
        double inverseWavelength = FREQUENCY / SPEED_OF_LIGHT;
        double expected = 0.001 * 4.0 * Math.PI * inverseWavelength * inverseWavelength;
        assertEquals(expected, value(new ScalarReceivedPowerFluxDensity(m_link, m_graph, m_strategy)), expected * 1e-12);
    }

    @Test
    public void propagationLossIsAfterOverBeforeOverTheLinkOrTheChosenModels() {
        // With no chain, the loss is power after the link over power before it, 0.001 / 1 W. With
        // the last two models chosen, it is 0.1 x 0.02 = 0.002.
        assertEquals(0.001, value(new ScalarPropagationLoss(m_link, m_graph, m_strategy)), 1e-15);
        assertEquals(0.1 * 0.02, value(new ScalarPropagationLoss(m_link, m_graph, m_strategy,
                new SignalPropagationModelChain(m_second, m_third))), 1e-15);
    }

    @Test
    public void propagationLossRejectsModelsNotOnTheLinkOrOutOfOrder() {
        // The first chain contains a gain that is not on the link; the second lists the link's
        // models in reverse order.
        for (SignalPropagationModelChain chain : new SignalPropagationModelChain[] {
                new SignalPropagationModelChain(m_first, new Gain(0.3)),
                new SignalPropagationModelChain(m_third, m_second) }) {
            ScalarPropagationLoss loss = new ScalarPropagationLoss(m_link, m_graph, m_strategy, chain);
            // Construction above succeeds, so the rejection happens on evaluation, and its message
            // names the SelectedModels property.
            PropertyInvalidException e = assertThrows(PropertyInvalidException.class, () -> value(loss));
            assertTrue(e.getMessage(), e.getMessage().contains("SelectedModels"));
        }
    }

    @Test
    public void powerAtReceiverOutputIsThePowerLeavingTheReceiversLastProcessor() {
        // The front end multiplies the link's output by 4. The expected 0.004 W shows that, with
        // these arguments, the amplifier leaves that power unchanged.
        LowNoiseAmplifier amplifier = new LowNoiseAmplifier(new FrontEnd(m_link.getPropagatedSignal(), 4.0), 1.0, 1.0, 1.0, 2.0, 290.0);
        // The receiver's ISignalOutputService names the amplifier as its last processor, and the
        // scalar reads from it.
        m_receiver.addService((ISignalOutputService) () -> amplifier);
        assertEquals(0.001 * 4.0, value(new ScalarPowerAtReceiverOutput(m_receiver, m_graph, m_strategy)), 1e-15);
    }

    @Test
    public void scalarsReportTheLinkOrObjectTheyMeasureAsADependency() {
        assertTrue(dependencies(new ScalarReceivedIsotropicPower(m_link, m_graph, m_strategy)).contains(m_link));
        assertTrue(dependencies(new ScalarPowerAtReceiverOutput(m_receiver, m_graph, m_strategy)).contains(m_receiver));
    }

    private static List<Object> dependencies(DefinitionalObject object) {
        // Both callbacks add to the same list, so definitional objects and other objects are
        // collected together.
        final List<Object> found = new ArrayList<>();
        object.enumerateDependencies(new DependencyEnumerator() {
            @Override
            public void enumerate(DefinitionalObject dependency) {
                found.add(dependency);
            }

            @Override
            public void enumerateAnyObject(Object dependency) {
                found.add(dependency);
            }
        });
        return found;
    }

    /** A model of constant gain. */
    private static final class Gain extends SignalPropagationModel {
        /**
         * Final and set only in the constructor, which is why clone can return the same instance.
         */
        private final double m_gain;

        Gain(double gain) {
            m_gain = gain;
        }

        @Override
        public Object clone(CopyContext context) {
            return this;
        }

        @Override
        protected boolean checkForSameDefinition(SignalPropagationModel other) {
            return other == this;
        }

        @Override
        public SignalPropagator getSignalPropagator(EvaluatorGroup group, IServiceProvider link) {
            return new SignalPropagator(group) {
                @Override
                public SignalCollection propagate(JulianDate date, SignalCollection signals) {
                    // Scales each signal's power; for example, m_first turns 1 W into 0.5 W.
                    return signals.applyGain(m_gain);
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
            };
        }
    }

    /** The receiver's first processor: the link's propagated signals times an antenna gain. */
    private static final class FrontEnd extends SignalProcessor {
        private final ISignalSource m_input;
        private final double m_gain;

        FrontEnd(ISignalSource input, double gain) {
            m_input = input;
            m_gain = gain;
        }

        @Override
        public SignalProcessor getInputSignalProcessor() {
            // Having no input processor makes this the first processor in the receiver's chain.
            return null;
        }

        @Override
        public void setInputSignalProcessor(SignalProcessor value) {
        }

        @Override
        public Object clone(CopyContext context) {
            return this;
        }

        @Override
        protected boolean checkForSameDefinition(DefinitionalObject other) {
            return other == this;
        }

        @Override
        public SignalEvaluator getSignalEvaluator(EvaluatorGroup group, SignalPropagationGraph graph) {
            // The input evaluator is built once for each group and captured; each evaluation then
            // scales whatever it returns at that date.
            final SignalEvaluator input = m_input.getSignalEvaluator(group, graph);
            return new TestScenario.Source(group) {
                @Override
                public SignalCollection evaluate(JulianDate date) {
                    return input.evaluate(date).applyGain(m_gain);
                }
            };
        }
    }
}
