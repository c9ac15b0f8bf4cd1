/*
 * Checks that Signal operations return new signals and leave their receiver unchanged: applying
 * gain, and attaching, replacing and removing typed data. It also checks that modifying a signal
 * collection keeps its size and order, and that a frequency band collection refuses out-of-range
 * or repeated lower frequencies. The licence is set before each test by license().
 */
package agi.foundation.communications;

import agi.foundation.TestScenario;
import agi.foundation.TypeLiteral;

import org.junit.Before;
import org.junit.Test;

import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class SignalTest {
    /**
     * Key for storing and looking up Doppler shift data by type; the anonymous subclass keeps the
     * generic type argument.
     */
    private static final TypeLiteral<SignalDopplerShiftData> DOPPLER = new TypeLiteral<SignalDopplerShiftData>() {};

    @Before
    public void license() {
        TestScenario.license();
    }

    @Test
    public void signalChangesReturnNewSignalsAndLeaveTheOriginal() {
        Signal original = new Signal(1e9, 2.0, 0.99e9, 1.01e9);
        // Gain multiplies power, so 2.0 × 3.0 gives 6.0, while the frequency stays at 1e9.
        Signal amplified = original.applyGain(3.0);
        assertEquals(6.0, amplified.getPower(), 0.0);
        assertEquals(1e9, amplified.getFrequency(), 0.0);
        SignalDopplerShiftData shift = new SignalDopplerShiftData(5.0);
        Signal tagged = amplified.addData(shift);
        SignalDopplerShiftData other = new SignalDopplerShiftData(7.0);
        // Both retagged and untagged derive from tagged, so the asserts below also prove that
        // tagged kept its own data.
        Signal retagged = tagged.addAndRemoveExistingData(DOPPLER, other);
        Signal untagged = tagged.removeData(DOPPLER);

        assertSame(shift, tagged.getDataByType(DOPPLER));
        assertSame(other, retagged.getDataByType(DOPPLER));
        assertNull(untagged.getDataByType(DOPPLER));
        // Removing the only data item gives a signal equal to the one before tagging.
        assertEquals(amplified, untagged);
        assertNull(amplified.getDataByType(DOPPLER));
        // The original keeps 2.0 W after every derived change.
        assertEquals(2.0, original.getPower(), 0.0);
        assertEquals(6.0, tagged.getPower(), 0.0);
    }

    @Test
    public void modifyingACollectionKeepsCountAndOrder() {
        SignalCollection signals = TestScenario.signals(new Signal(1e9, 1, 0, 0), new Signal(2e9, 2, 0, 0), new Signal(3e9, 3, 0, 0));
        SignalCollection halved = signals.modifySignalsWithoutRemoval(new SignalModificationMethod() {
            @Override
            public Signal invoke(Signal signal) {
                return signal.applyGain(0.5);
            }
        });
        assertEquals(3, halved.size());
        Iterator<Signal> before = signals.iterator();
        int i = 1;
        for (Signal signal : halved) {
            assertEquals(i * 1e9, signal.getFrequency(), 0.0);
            assertEquals(i * 0.5, signal.getPower(), 0.0);
            // The iterator over the source collection advances in step and shows its powers are
            // still 1, 2 and 3, not halved.
            assertEquals(i++, before.next().getPower(), 0.0);
        }
    }

    @Test
    public void frequencyBandsMustLieInRangeWithDistinctLowerFrequencies() {
        PointScattererFrequencyBandCollection bands = new PointScattererFrequencyBandCollection(1e6, 1e10);
        bands.add(new PointScattererFrequencyBand(1e6, null));
        bands.add(new PointScattererFrequencyBand(2e8, null));
        assertEquals(2, bands.size());
        // 9.99e5 lies below the 1e6 lower bound, 1e10 equals the upper bound and is still refused,
        // and 2e8 repeats an existing lower frequency.
        for (double lower : new double[] { 9.99e5, 1e10, 2e8 }) {
            try {
                bands.add(new PointScattererFrequencyBand(lower, null));
                fail("A band at " + lower + " Hz must be refused.");
            } catch (IllegalArgumentException expected) {
            }
        }
        // Refused adds leave the collection unchanged at two bands.
        assertEquals(2, bands.size());
    }
}
