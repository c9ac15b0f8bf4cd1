/*
 * Tests two pieces of infrastructure. First, a clone of a definitional object matches the
 * original's definition until one of them changes, and a frozen object refuses setters. Second,
 * ServiceHelper.getService throws the given message when a service is missing, returns null when
 * the service is not required or there is no provider, and finds a service that the platform
 * itself implements.
 */
package agi.foundation.infrastructure;

import agi.foundation.TestScenario;
import agi.foundation.TypeLiteral;
import agi.foundation.communications.signalpropagation.BeerLambertLawAtmosphericAttenuationModel;
import agi.foundation.geometry.ILocationPointService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DefinitionalObjectTest {
    @Test
    public void frozenObjectRefusesChangesAndCloneKeepsTheDefinition() {
        BeerLambertLawAtmosphericAttenuationModel model = new BeerLambertLawAtmosphericAttenuationModel();
        model.setMaximumAltitude(30000.0);
        // A new CopyContext gives a separate instance with the same definition.
        BeerLambertLawAtmosphericAttenuationModel copy = (BeerLambertLawAtmosphericAttenuationModel) model.clone(new CopyContext());
        assertNotSame(model, copy);
        assertTrue(copy.isSameDefinition(model));

        model.freeze();
        try {
            model.setMaximumAltitude(1.0);
            fail("A frozen object must refuse a change.");
        } catch (IllegalStateException expected) {
        }
        // The refused set leaves the frozen value as it was.
        assertEquals(30000.0, model.getMaximumAltitude(), 0.0);

        copy.setMaximumAltitude(1.0); // the copy is not frozen
        assertFalse(copy.isSameDefinition(model));
        // Sameness is checked in both directions.
        assertFalse(model.isSameDefinition(copy));
    }

    @Test
    public void serviceHelperThrowsTheGivenMessageOrReturnsNull() {
        TestScenario.Platform withoutServices = new TestScenario.Platform(TestScenario.position(0, 0, 0));
        // The anonymous subclass keeps the generic type; the platform offers no Runnable.
        TypeLiteral<Runnable> missing = new TypeLiteral<Runnable>() {};
        try {
            ServiceHelper.getService(missing, withoutServices, "No runnable here.");
            fail("A missing service must throw.");
        } catch (IllegalStateException expected) {
            assertEquals("No runnable here.", expected.getMessage());
        }
        assertNull(ServiceHelper.getService(missing, withoutServices, false));
        assertNull(ServiceHelper.getService(missing, null, false));
        // The platform acts as its own location service, so == checks that getService returns the
        // platform itself.
        assertTrue(ServiceHelper.getService(new TypeLiteral<ILocationPointService>() {}, withoutServices) == withoutServices);
    }
}
