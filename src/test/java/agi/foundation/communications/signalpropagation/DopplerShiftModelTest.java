/*
 * Checks the Doppler model on a transmitter 1000 km straight above a ground receiver, moving
 * radially away at 7 km/s. The output frequency must equal the relativistic value for a receding
 * source, the shift must be stored on the signal as SignalDopplerShiftData, and power must stay at
 * 1. propagate builds the link and returns the single propagated signal, and recordedShift reads
 * the stored shift back.
 */
package agi.foundation.communications.signalpropagation;

import static org.junit.Assert.*;

import agi.foundation.EvaluatorGroup;
import agi.foundation.TestScenario;
import agi.foundation.TypeLiteral;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalDopplerShiftData;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.UnitCartesian;
import org.junit.Test;

public class DopplerShiftModelTest {
    private static final double C = 299792458.0;
    private static final double F = 8e9;

    /** A ground receiver and a transmitter 1000 km above it climbing straight away at 7 km/s. */
    private static Signal propagate(Signal signal) {
        Cartesian ground = TestScenario.position(10.0, 20.0, 0.0);
        // Position and velocity both lie along this direction, so the full 7 km/s is line-of-sight
        // speed.
        UnitCartesian up = ground.normalize(); // the geocentric radial direction, along the line of sight
        TestScenario.Platform receiver = new TestScenario.Platform(ground);
        TestScenario.Platform transmitter = new TestScenario.Platform(
                new TestScenario.MovingPoint(Cartesian.add(ground, UnitCartesian.multiply(up, 1e6)), UnitCartesian.multiply(up, 7000.0)));
        return new DopplerShiftModel().getSignalPropagator(new EvaluatorGroup(), new TestScenario.Link(transmitter, receiver))
                                      .propagate(TestScenario.EPOCH, TestScenario.signals(signal)).iterator().next();
    }

    private static double recordedShift(Signal signal) {
        // The anonymous TypeLiteral subclass keeps the generic type, so the data can be looked up
        // by type.
        return signal.getDataByType(new TypeLiteral<SignalDopplerShiftData>() {}).getDopplerShift();
    }

    @Test
    public void recedingTransmitterLowersTheFrequencyAndRecordsTheShift() {
        // v / C is about 2.335e-5, so the frequency drops by about 186.8 kHz at 8 GHz.
        double shifted = F * Math.sqrt((C - 7000.0) / (C + 7000.0)); // relativistic Doppler for a receding source
        Signal result = propagate(new Signal(F, 1.0, F - 1e6, F + 1e6));
        assertEquals(shifted, result.getFrequency(), 1e-6);
        assertEquals(shifted - F, recordedShift(result), 1e-6);
        assertEquals(1.0, result.getPower(), 0.0);
    }

    @Test
    public void aShiftAlreadyCarriedIsAddedTo() {
        Signal carried = new Signal(F, 1.0, F - 1e6, F + 1e6).addData(new SignalDopplerShiftData(-500.0));
        Signal result = propagate(carried);
        // The stored shift is the carried -500 Hz plus the new shift, about -187.3 kHz in total.
        assertEquals(-500.0 + result.getFrequency() - F, recordedShift(result), 1e-6);
        // The carried shift does not change the frequency: the new value is still computed from F.
        assertEquals(F * Math.sqrt((C - 7000.0) / (C + 7000.0)), result.getFrequency(), 1e-6);
    }
}
