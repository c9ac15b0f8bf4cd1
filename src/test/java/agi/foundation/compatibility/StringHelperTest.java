package agi.foundation.compatibility;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StringHelperTest {
    @Test
    public void formatsScientificNotationAsDotNetDoes() {
        // .NET "E3": one digit, three decimals, 'E', sign and an exponent of at least three digits.
        assertEquals("Min: 1.235E+004, Tol: -2.500E-007, {x}",
                StringHelper.format("Min: {0:E3}, Tol: {1:E3}, {{x}}", 12345.678, -2.5e-7));
        // An exponent of 100 already has three digits, so it is not padded; a bare {1} prints 3 as
        // is.
        assertEquals("1.000E+100 and 3", StringHelper.format("{0:E3} and {1}", 1e100, 3));
    }
}
