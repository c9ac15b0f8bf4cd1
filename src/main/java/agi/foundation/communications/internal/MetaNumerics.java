package agi.foundation.communications.internal;

import org.apache.commons.math3.special.BesselJ;
import org.apache.commons.math3.util.CombinatoricsUtils;

/** Special functions, computed with Apache Commons Math. */
public final class MetaNumerics {
    private MetaNumerics() {
    }

    /** Gets the Bessel function of the first kind J_order(x). */
    public static double besselJ(int order, double x) {
        return BesselJ.value(order, x);
    }

    /** Gets n! as a double. */
    public static double factorial(int n) {
        return CombinatoricsUtils.factorialDouble(n);
    }
}
