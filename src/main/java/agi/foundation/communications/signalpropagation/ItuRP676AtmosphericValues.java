package agi.foundation.communications.signalpropagation;

import agi.foundation.compatibility.ImmutableValueType;

/**
 * Values returned by the {@link ItuRP676AtmosphericValuesEvaluator}.
 */
public final class ItuRP676AtmosphericValues implements ImmutableValueType {
    private final double m_pressure;
    private final double m_waterVaporPressure;
    private final double m_temperature;

    /**
     * Initializes a new instance.
     * @param pressure The dry air pressure, in Pa.
     * @param waterVaporPressure The water vapour partial pressure, in Pa.
     * @param temperature The temperature, in K.
     */
    public ItuRP676AtmosphericValues(double pressure, double waterVaporPressure, double temperature) {
        m_pressure = pressure;
        m_waterVaporPressure = waterVaporPressure;
        m_temperature = temperature;
    }

    /** Gets the dry air pressure, in Pa. */
    public final double getPressure() {
        return m_pressure;
    }

    /** Gets the water vapour partial pressure, in Pa. */
    public final double getWaterVaporPressure() {
        return m_waterVaporPressure;
    }

    /** Gets the temperature, in K. */
    public final double getTemperature() {
        return m_temperature;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof ItuRP676AtmosphericValues)) return false;
        ItuRP676AtmosphericValues other = (ItuRP676AtmosphericValues) obj;
        return Double.compare(m_pressure, other.m_pressure) == 0
               && Double.compare(m_waterVaporPressure, other.m_waterVaporPressure) == 0
               && Double.compare(m_temperature, other.m_temperature) == 0;
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = hash * 31 + Double.hashCode(m_pressure);
        hash = hash * 31 + Double.hashCode(m_waterVaporPressure);
        hash = hash * 31 + Double.hashCode(m_temperature);
        return hash;
    }
}
