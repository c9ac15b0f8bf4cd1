/*
 * Checks CommunicationLinkConstraint and CommunicationObjectConstraint against a link whose
 * received power is known in closed form. Before each test, setUp builds a ground transmitter of
 * one identified 1 W signal and a receiver rising straight up from 1 km at 100 m/s. It joins them
 * by a link using the FreeSpace model, puts that link in a propagation graph, and creates a
 * strategy that picks the transmitter's signal. The receiver's output service forwards the link's
 * propagated signal through Output. Each test evaluates a constraint over 100 s and checks where
 * its scalar crosses THRESHOLD, or checks rejection of bad bounds or copying through a
 * CopyContext.
 */
package agi.foundation.access.constraints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TestScenario;
import agi.foundation.access.AccessConstraint;
import agi.foundation.access.ILinkService;
import agi.foundation.communications.IIdentifiableTransmitterService;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalEvaluator;
import agi.foundation.communications.SignalIdentifier;
import agi.foundation.communications.SignalModificationMethod;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.signalprocessing.ISignalOutputService;
import agi.foundation.communications.signalprocessing.IntendedSignalByTransmitter;
import agi.foundation.communications.signalprocessing.SignalProcessor;
import agi.foundation.communications.signalpropagation.SignalPropagationModel;
import agi.foundation.communications.signalpropagation.SignalPropagator;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.ILocationPointService;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.ScalarPowerAtReceiverOutput;
import agi.foundation.geometry.ScalarPropagationLoss;
import agi.foundation.geometry.ScalarReceivedIsotropicPower;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeInterval;
import agi.foundation.time.TimeIntervalCollection;

import org.junit.Before;
import org.junit.Test;

/**
 * A 10 GHz, 1 W transmitter and a receiver 1 km above it climbing at 100 m/s, with free-space loss on the link:
 * the received power (lambda / (4 pi r))^2 reaches the threshold chosen for r = 4 km at t = 30 s.
 */
public class CommunicationConstraintsTest {
    private static final double FREQUENCY = 10e9;
    /**
     * This is about 0.03 m, computed as c / f with c = 299792458 m/s.
     */
    private static final double WAVELENGTH = 299792458.0 / FREQUENCY;
    private static final double CROSSING = 30.0;
    /**
     * The link is 1000 + 100 t metres long, so the threshold is the gain at 4000 m, about
     * 3.56e-13. With a 1 W signal, the received power reaches this value at t = 30 s.
     */
    private static final double THRESHOLD = freeSpaceGain(1000.0 + 100.0 * CROSSING);

    private TestScenario.Platform m_receiver;
    private TestScenario.Link m_link;
    private SignalPropagationGraph m_graph;
    private IntendedSignalByTransmitter m_strategy;

    /**
     * This is the same factor FreeSpace applies, since lambda / (4 pi r) equals c / (4 pi f r).
     * The two must agree for the crossing to land at 30 s.
     */
    private static double freeSpaceGain(double distance) {
        double ratio = WAVELENGTH / (4.0 * Math.PI * distance);
        return ratio * ratio;
    }

    @Before
    public void setUp() {
        TestScenario.license();
        final SignalIdentifier identifier = new SignalIdentifier();
        // The signal is 1 W at 10 GHz, with band edges 5 MHz either side, and is tagged with the
        // identifier the transmitter below reports.
        Signal signal = new Signal(FREQUENCY, 1.0, FREQUENCY - 5e6, FREQUENCY + 5e6).addData(identifier);
        Cartesian ground = TestScenario.position(0, 0, 0);
        TestScenario.Platform transmitter = new TestScenario.Platform(ground, new TestScenario.ConstantSource(signal),
                (IIdentifiableTransmitterService) () -> identifier);
        // This is the unit vector along the ground position. Moving along it keeps the receiver
        // directly above the transmitter, so the range is 1000 + 100 t metres.
        Cartesian up = Cartesian.multiply(ground, 1.0 / ground.getMagnitude());
        m_receiver = new TestScenario.Platform(new TestScenario.MovingPoint(
                Cartesian.add(ground, Cartesian.multiply(up, 1000.0)), Cartesian.multiply(up, 100.0)));
        m_link = new TestScenario.Link(transmitter, m_receiver, new FreeSpace());
        m_graph = new SignalPropagationGraph();
        m_graph.addLink(m_link);
        m_strategy = new IntendedSignalByTransmitter(transmitter);
        // The source is held in a final local so the lambda below can capture it; each Output it
        // builds forwards this same source.
        final ISignalSource received = m_link.getPropagatedSignal();
        m_receiver.addService((ISignalOutputService) () -> new Output(received));
    }

    /**
     * Evaluates the constraint in a fresh evaluator group from the epoch to 100 s later.
     */
    private static TimeIntervalCollection access(AccessConstraint constraint) {
        return constraint.getEvaluator(new EvaluatorGroup())
                .evaluate(new TimeInterval(TestScenario.EPOCH, TestScenario.EPOCH.addSeconds(100.0)));
    }

    /**
     * Requires exactly one interval whose ends are both within 1e-5 s of the expected offsets from
     * the epoch.
     */
    private static void assertSingleInterval(double start, double stop, TimeIntervalCollection intervals) {
        assertEquals(1, intervals.size());
        assertEquals(start, intervals.get(0).getStart().subtract(TestScenario.EPOCH).getTotalSeconds(), 1e-5);
        assertEquals(stop, intervals.get(0).getStop().subtract(TestScenario.EPOCH).getTotalSeconds(), 1e-5);
    }

    @Test
    public void linkConstraintEndsWhereTheReceivedPowerFallsThroughTheMinimum() {
        // Received power falls as the range grows. The 1.0 maximum is far above it (about 5.7e-12
        // at 1 km), so the minimum alone ends access at 30 s.
        assertSingleInterval(0.0, CROSSING, access(new CommunicationLinkConstraint(
                new ScalarReceivedIsotropicPower(m_link, m_graph, m_strategy), THRESHOLD, 1.0)));
        // A linearly sampled scalar, bounded from above: the loss is below the maximum after the crossing.
        assertSingleInterval(CROSSING, 100.0, access(new CommunicationLinkConstraint(
                new ScalarPropagationLoss(m_link, m_graph, m_strategy), 0.0, THRESHOLD)));
    }

    @Test
    public void objectConstraintEndsWhereTheOutputPowerFallsThroughTheMinimum() {
        // Output passes the propagated signal on unchanged, so the power at the receiver output
        // follows the same curve and crosses the threshold at 30 s.
        assertSingleInterval(0.0, CROSSING, access(new CommunicationObjectConstraint(
                new ScalarPowerAtReceiverOutput(m_receiver, m_graph, m_strategy), THRESHOLD, 1.0)));
    }

    @Test
    public void aMaximumBelowTheMinimumIsRejected() {
        // Both constraints have a minimum of 1.0 above a maximum of 0.5. Building them succeeds;
        // the failure is expected from access, at evaluation.
        AccessConstraint[] constraints = {
                new CommunicationLinkConstraint(new ScalarReceivedIsotropicPower(m_link, m_graph, m_strategy), 1.0, 0.5),
                new CommunicationObjectConstraint(new ScalarPowerAtReceiverOutput(m_receiver, m_graph, m_strategy), 1.0, 0.5) };
        for (AccessConstraint constraint : constraints) {
            PropertyInvalidException e = assertThrows(PropertyInvalidException.class, () -> access(constraint));
            // The message must name the MaximumValue property, and it is also passed as the
            // assertion's failure text.
            assertTrue(e.getMessage(), e.getMessage().contains("MaximumValue"));
        }
    }

    @Test
    public void objectConstraintCopyFollowsTheCopyContext() {
        ScalarPowerAtReceiverOutput power = new ScalarPowerAtReceiverOutput(m_receiver, m_graph, m_strategy);
        CopyContext context = new CopyContext();
        // This maps power to its copy in the context, so cloning the constraint with the same
        // context must reuse that copy.
        ScalarPowerAtReceiverOutput powerCopy = context.cloneIfNotMapped(power);
        Object copy = new CommunicationObjectConstraint(power, THRESHOLD, 1.0).clone(context);
        assertSame(powerCopy, ((CommunicationObjectConstraint) copy).getConstraintParameter());
        // A constraint whose parameter is set later copies as well.
        new CommunicationObjectConstraint().clone(new CopyContext());
    }

    /** Free-space loss (lambda / (4 pi r))^2 over the link's current length. */
    private static final class FreeSpace extends SignalPropagationModel {
        @Override
        public Object clone(CopyContext context) {
            return this;
        }

        @Override
        protected boolean checkForSameDefinition(SignalPropagationModel other) {
            return other == this;
        }

        private static PointEvaluator end(IServiceProvider end, EvaluatorGroup group) {
            // Builds an evaluator, in the given group, for the location point the endpoint
            // provides.
            return ((ILocationPointService) end.getService(ILocationPointService.class)).getLocationPoint().getEvaluator(group);
        }

        @Override
        public SignalPropagator getSignalPropagator(EvaluatorGroup group, IServiceProvider link) {
            ILinkService linkService = (ILinkService) link.getService(ILinkService.class);
            // Both endpoint evaluators are built once per propagator and reused at every date.
            final PointEvaluator transmitter = end(linkService.getTransmitter(), group);
            final PointEvaluator receiver = end(linkService.getReceiver(), group);
            return new SignalPropagator(group) {
                @Override
                public SignalCollection propagate(JulianDate date, SignalCollection signals) {
                    // This is the range between the endpoints at the date; at t = 30 s it is 4000
                    // m.
                    final double distance = Cartesian.subtract(receiver.evaluate(date), transmitter.evaluate(date)).getMagnitude();
                    // Every signal is kept and scaled. At 10 GHz and 4000 m the factor is about
                    // 3.56e-13.
                    return signals.modifySignalsWithoutRemoval(new SignalModificationMethod() {
                        @Override
                        public Signal invoke(Signal signal) {
                            double ratio = 299792458.0 / (4.0 * Math.PI * signal.getFrequency() * distance);
                            return signal.applyGain(ratio * ratio);
                        }
                    });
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
                    return false;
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

    /** The receiver's output: the link's propagated signals. */
    private static final class Output extends SignalProcessor {
        private final ISignalSource m_input;

        Output(ISignalSource input) {
            m_input = input;
        }

        @Override
        public SignalProcessor getInputSignalProcessor() {
            // There is no upstream processor; the signal evaluator comes straight from the stored
            // source.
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
            // Delegates to the link's propagated source, with the caller's group and graph.
            return m_input.getSignalEvaluator(group, graph);
        }
    }
}
