/*
 * Checks that a licensed communications class refuses construction with IllegalStateException
 * while the licence is off, and constructs once it is back on.
 */
package agi.foundation;

import agi.foundation.communications.signalprocessing.IntendedSignalByTransmitter;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

public class ComponentLibraryTest {
    /**
     * Runs after each test, even a failing one, so later tests start licensed.
     */
    @After
    public void restoreLicence() {
        TestScenario.license();
    }

    @Test
    public void licensedClassConstructsOnlyWhenLicensed() {
        TestScenario.unlicense();
        try {
            new IntendedSignalByTransmitter();
            fail("An unlicensed library must refuse a licensed class.");
        } catch (IllegalStateException expected) {
        }
        TestScenario.license();
        assertNotNull(new IntendedSignalByTransmitter());
    }
}
