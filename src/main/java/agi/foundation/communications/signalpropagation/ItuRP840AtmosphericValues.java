/*
 * Holds an immutable pair of liquid water density and temperature. Equality and hashing compare
 * both doubles through Double.compare and Double.hashCode.
 */
package agi.foundation.communications.signalpropagation;

import agi.foundation.compatibility.ImmutableValueType;

/**
 * Values returned by the {@link ItuRP840AtmosphericValuesEvaluator}
 */
public final class ItuRP840AtmosphericValues implements ImmutableValueType {
    private double m_liquidWaterDensity;
    private double m_temperature;

    /**
     * Leaves both values at 0.0.
     */
    public ItuRP840AtmosphericValues() {

    }

    public ItuRP840AtmosphericValues(double liquidWaterDensity, double temperature) {
        m_liquidWaterDensity = liquidWaterDensity;
        m_temperature = temperature;
    }

    /**
     * Gets the liquid water density in grams per cubic meter (g/m^3)
     */
    public final double getLiquidWaterDensity() {
        return m_liquidWaterDensity;
    }

    /**
     * Gets the temperature in Kelvin
     */
    public final double getTemperature() {
        return m_temperature;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;

        if (!(obj instanceof ItuRP840AtmosphericValues))
            return false;

        ItuRP840AtmosphericValues other = (ItuRP840AtmosphericValues) obj;
        // Double.compare makes NaN equal to NaN and tells 0.0 apart from -0.0, matching hashCode
        // below.
        return (Double.compare(
                m_liquidWaterDensity,
                other.m_liquidWaterDensity) == 0) && (Double.compare(
                m_temperature,
                other.m_temperature) == 0);
    }

    @Override
    public int hashCode() {
        // Mixes the two Double.hashCode values in the same order that equals checks them, so equal
        // instances hash alike.
        int hash = 17;
        hash = hash * 31 + Double.hashCode(m_liquidWaterDensity);
        hash = hash * 31 + Double.hashCode(m_temperature);
        return hash;
    }
}
