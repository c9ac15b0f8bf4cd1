/*
 * Checks that PointScattererExtension scales each signal arriving over the graph by the
 * coefficient of the band holding its frequency. It also checks that building the evaluator fails
 * without bands or without an incoming link. setUp attaches a fresh Scatterer to an owner platform
 * and creates an empty graph. transmission() gets the owner's IPointScattererService and asks for
 * the signals scattered toward TARGET, so links must be added to the graph before it is called.
 * Scale records the directions it is given, and the band test compares them with the geometry.
 */
package agi.foundation.communications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TestScenario;
import agi.foundation.TypeLiteral;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.geometry.VectorDisplacement;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;

import java.util.Iterator;

import org.junit.Before;
import org.junit.Test;

public class PointScattererExtensionTest {
    private static final Cartesian OWNER = new Cartesian(6.4e6, 0.0, 0.0);
    /**
     * The transmitter is offset (0, 300, 400) km from the owner, 500 km away. The target is 100 km
     * from the owner along -y.
     */
    private static final Cartesian TRANSMITTER = new Cartesian(6.4e6, 3.0e5, 4.0e5);
    private static final Cartesian TARGET = new Cartesian(6.4e6, -1.0e5, 0.0);

    private TestScenario.Platform m_owner;
    private Scatterer m_scatterer;
    private SignalPropagationGraph m_graph;

    /** The caller's coefficient: scales the power and remembers the directions it was given. */
    private static final class Scale extends ScatteringCoefficient {
        private final double m_factor;
        /**
         * Both fields are overwritten on every call, so after evaluation they hold the directions
         * of the last signal this coefficient scaled.
         */
        UnitCartesian m_incident;
        UnitCartesian m_reflected;

        Scale(double factor) {
            m_factor = factor;
        }

        @Override
        public Signal applyScatteringCoefficient(UnitCartesian incidentDirection, UnitCartesian reflectedDirection, Signal incidentSignal) {
            m_incident = incidentDirection;
            m_reflected = reflectedDirection;
            // For example, 8 W scaled by the 0.125 band gives 1 W.
            return incidentSignal.applyGain(m_factor);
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

    /** The caller's scatterer: bands from 1 GHz to 20 GHz. */
    private static final class Scatterer extends PointScattererExtension {
        private final SignalIdentifier m_identifier = new SignalIdentifier();

        Scatterer() {
            super(1.0e9, 20.0e9);
        }

        @Override
        public SignalIdentifier getIdentifier() {
            return m_identifier;
        }

        @Override
        protected boolean checkForSameDefinition(PointScattererExtension otherExtension) {
            return otherExtension == this;
        }

        @Override
        public Object clone(CopyContext context) {
            return this;
        }
    }

    @Before
    public void setUp() {
        TestScenario.license();
        m_scatterer = new Scatterer();
        m_owner = new TestScenario.Platform(OWNER, m_scatterer);
        // The owner is set after the platform is built, because the platform is built with the
        // scatterer and the scatterer needs the platform.
        m_scatterer.setOwner(m_owner);
        m_graph = new SignalPropagationGraph();
    }

    private static Signal at(double frequency) {
        // Each signal is 8 W with band edges 1 MHz either side. The band factors are powers of
        // two, so the scaled powers come out exact.
        return new Signal(frequency, 8.0, frequency - 1.0e6, frequency + 1.0e6);
    }

    private SignalEvaluator transmission() {
        IPointScattererService service = (IPointScattererService) m_owner.getService(IPointScattererService.class);
        // The reflected direction comes from this displacement, which runs from the owner's
        // location to a point at TARGET.
        return service.getSignalTransmissionEvaluator(new EvaluatorGroup(),
                new VectorDisplacement(m_owner.getLocationPoint(), new TestScenario.MovingPoint(TARGET)), m_graph);
    }

    private static void assertDirection(Cartesian expected, UnitCartesian actual) {
        Cartesian unit = Cartesian.multiply(expected, 1.0 / expected.getMagnitude());
        assertEquals(unit.getX(), actual.getX(), 1e-12);
        assertEquals(unit.getY(), actual.getY(), 1e-12);
        assertEquals(unit.getZ(), actual.getZ(), 1e-12);
    }

    /** Each incident signal is scaled by the band holding its frequency (a band edge belongs to the upper band). */
    @Test
    public void scalesEachIncidentSignalByItsBand() {
        Scale low = new Scale(0.5);
        Scale middle = new Scale(0.25);
        Scale high = new Scale(0.125);
        // Added out of order: the extension sorts the bands by lower frequency.
        m_scatterer.getFrequencyBands().add(new PointScattererFrequencyBand(10.0e9, high));
        m_scatterer.getFrequencyBands().add(new PointScattererFrequencyBand(1.0e9, low));
        m_scatterer.getFrequencyBands().add(new PointScattererFrequencyBand(5.0e9, middle));

        // 2 GHz lies in the 1 GHz band, 5 GHz sits on the lower edge of the 5 GHz band, 7 GHz is
        // inside that band, and 12 GHz is above 10 GHz. These give the factors listed below.
        Signal[] incident = { at(2.0e9), at(5.0e9), at(7.0e9), at(12.0e9) };
        double[] factors = { 0.5, 0.25, 0.25, 0.125 };
        TestScenario.Platform transmitter = new TestScenario.Platform(TRANSMITTER, new TestScenario.ConstantSource(incident));
        m_graph.addLink(new TestScenario.Link(transmitter, m_owner));

        SignalCollection scattered = transmission().evaluate(TestScenario.EPOCH);
        // No signal may be dropped, and the loop below expects the signals in the order they were
        // sent.
        assertEquals(incident.length, scattered.size());
        Iterator<Signal> signals = scattered.iterator();
        for (int i = 0; i < incident.length; ++i) {
            Signal signal = signals.next();
            assertEquals(incident[i].getFrequency(), signal.getFrequency(), 0.0);
            assertEquals(8.0 * factors[i], signal.getPower(), 1e-15);
            PointScattererInformationCollection record = signal.getDataByType(new TypeLiteral<PointScattererInformationCollection>() { });
            assertNotNull(record);
            // Each scattered signal must carry exactly one scatterer record, for the single
            // scattering it went through.
            assertEquals(1, record.size());
        }
        // The 12 GHz signal is the only one in the high band, so these are its directions. The
        // incident direction points from the owner back toward the transmitter, and the reflected
        // direction from the owner toward the target.
        assertDirection(Cartesian.subtract(TRANSMITTER, OWNER), high.m_incident);
        assertDirection(Cartesian.subtract(TARGET, OWNER), high.m_reflected);
    }

    @Test(expected = PropertyInvalidException.class)
    public void withoutBandsTheEvaluatorIsRefused() {
        // The band collection is still empty, so building the evaluator throws
        // PropertyInvalidException even though a signal does arrive.
        m_graph.addLink(new TestScenario.Link(new TestScenario.Platform(TRANSMITTER, new TestScenario.ConstantSource(at(2.0e9))), m_owner));
        transmission();
    }

    @Test
    public void withoutAnIncomingLinkTheEvaluatorIsRefused() {
        m_scatterer.getFrequencyBands().add(new PointScattererFrequencyBand(1.0e9, new Scale(0.5)));
        // A link leaving the scatterer does not bring it any signal.
        m_graph.addLink(new TestScenario.Link(m_owner, new TestScenario.Platform(TRANSMITTER)));
        // Unlike the test above, a band is present here. The failure comes from having no link
        // into the owner and carries the localized message.
        IllegalStateException thrown = assertThrows(IllegalStateException.class, this::transmission);
        assertEquals(Localization.getPointScattererExtensionNoIncidentLinks(), thrown.getMessage());
    }
}
