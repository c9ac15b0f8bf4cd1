/*
 * Holds one immutable set of pressure, water vapour pressure and temperature values. The two
 * pressures are kept in hectopascals, and the pascal values are derived on demand by multiplying
 * by 100. Equality and hashing compare all three doubles through Double.compare and
 * Double.hashCode, so the two stay consistent.
 */
package agi.foundation.communications.signalpropagation;

import agi.foundation.compatibility.ImmutableValueType;

/**
 * Represents values computed by {@link AtmosphereModelItuRP835}.
 */
public final class ItuRP835ComputedValues implements ImmutableValueType {
    /**
     * Only the constructors set these fields and no setters exist, which keeps each instance
     * immutable.
     */
    private double m_pressureHectopascal;
    private double m_waterVaporPressureHectopascal;
    private double m_temperature;

    /**
     * Leaves every field at 0.0.
     */
    public ItuRP835ComputedValues() {

    }

    public ItuRP835ComputedValues(double pressureHectopascal, double waterVaporPressureHectopascal, double temperature) {
        this.m_pressureHectopascal = pressureHectopascal;
        this.m_waterVaporPressureHectopascal = waterVaporPressureHectopascal;
        this.m_temperature = temperature;
    }

    /**
     * Gets the total atmospheric pressure in hectopascals
     */
    public final double getPressureHectoPascal() {
        return m_pressureHectopascal;
    }

    /**
     * Gets the water vapor pressure in hectopascals
     */
    public final double getWaterVaporPressureHectoPascal() {
        return m_waterVaporPressureHectopascal;
    }

    /**
     * Gets the total atmospheric pressure in pascals
     */
    public final double getPressure() {
        // Example: a stored 1013.25 hPa is returned as 101325 Pa.
        return m_pressureHectopascal * 100;
    }

    /**
     * Gets the water vapor pressure in pascals
     */
    public final double getWaterVaporPressure() {
        return m_waterVaporPressureHectopascal * 100;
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

        if (!(obj instanceof ItuRP835ComputedValues))
            return false;

        ItuRP835ComputedValues other = (ItuRP835ComputedValues) obj;
        // Unlike ==, Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0,
        // which keeps equals consistent with hashCode below.
        return (Double.compare(
                m_pressureHectopascal,
                other.m_pressureHectopascal) == 0) && (Double.compare(
                m_waterVaporPressureHectopascal,
                other.m_waterVaporPressureHectopascal) == 0) && (Double.compare(
                m_temperature,
                other.m_temperature) == 0);
    }

    @Override
    public int hashCode() {
        // Combines the three Double.hashCode values with the 17/31 scheme, in the same field order
        // that equals checks, so equal instances hash alike.
        int hash = 17;
        hash = hash * 31 + Double.hashCode(m_pressureHectopascal);
        hash = hash * 31 + Double.hashCode(m_waterVaporPressureHectopascal);
        hash = hash * 31 + Double.hashCode(m_temperature);
        return hash;
    }
}
