package agi.foundation.communications;

import agi.foundation.TypeLiteral;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * An immutable signal: carrier frequency, power, band edges, noise temperature and attached data.
 * Every method that modifies the signal returns a new signal.
 */
public final class Signal {
    /**
     * Creates a signal with no attached data and zero noise temperature.
     * @param frequency The carrier frequency, in Hz.
     * @param power The power, in W.
     * @param lowerBandwidthFrequency The lower edge of the band, in Hz.
     * @param upperBandwidthFrequency The upper edge of the band, in Hz.
     */
    public Signal(double frequency, double power, double lowerBandwidthFrequency, double upperBandwidthFrequency) {
        this(frequency, power, lowerBandwidthFrequency, upperBandwidthFrequency, 0.0, Collections.emptyList());
    }

    private Signal(double frequency, double power, double lowerBandwidthFrequency, double upperBandwidthFrequency,
                   double noiseTemperature, @Nonnull List<Object> data) {
        m_frequency = frequency;
        m_power = power;
        m_lowerBandwidthFrequency = lowerBandwidthFrequency;
        m_upperBandwidthFrequency = upperBandwidthFrequency;
        m_noiseTemperature = noiseTemperature;
        m_data = data;
    }

    /**
     * Gets a signal with zero frequency, zero power and no data (the "no signal" result).
     */
    @Nonnull
    public static Signal getBaseSignal() {
        return s_baseSignal;
    }

    /** Gets the carrier frequency, in Hz. */
    public double getFrequency() {
        return m_frequency;
    }

    /** Gets the power, in W. */
    public double getPower() {
        return m_power;
    }

    /** Gets the lower edge of the band, in Hz. */
    public double getLowerBandwidthFrequency() {
        return m_lowerBandwidthFrequency;
    }

    /** Gets the upper edge of the band, in Hz. */
    public double getUpperBandwidthFrequency() {
        return m_upperBandwidthFrequency;
    }

    /** Gets the noise temperature carried with the signal, in K. */
    public double getNoiseTemperature() {
        return m_noiseTemperature;
    }

    /**
     * Returns this signal with its power multiplied by {@code gain}.
     * @param gain The gain, as a ratio.
     */
    @Nonnull
    public Signal applyGain(double gain) {
        return new Signal(m_frequency, m_power * gain, m_lowerBandwidthFrequency, m_upperBandwidthFrequency, m_noiseTemperature, m_data);
    }

    /**
     * Returns this signal with its noise temperature increased by {@code noiseTemperature}.
     * @param noiseTemperature The noise temperature to add, in K.
     */
    @Nonnull
    public Signal addNoiseTemperature(double noiseTemperature) {
        return new Signal(m_frequency, m_power, m_lowerBandwidthFrequency, m_upperBandwidthFrequency, m_noiseTemperature + noiseTemperature, m_data);
    }

    /**
     * Returns this signal at a new carrier frequency; both band edges move by the same shift.
     * @param frequency The new carrier frequency, in Hz.
     */
    @Nonnull
    public Signal modifyFrequency(double frequency) {
        double shift = frequency - m_frequency;
        return new Signal(frequency, m_power, m_lowerBandwidthFrequency + shift, m_upperBandwidthFrequency + shift, m_noiseTemperature, m_data);
    }

    /**
     * Gets the first attached datum of the given type, or null when there is none.
     * @param dataType The type of the datum.
     */
    @SuppressWarnings("unchecked")
    public <T> T getDataByType(@Nonnull TypeLiteral<T> dataType) {
        Class<? super T> type = dataType.getRawType();
        for (Object datum : m_data) {
            if (type.isInstance(datum)) {
                return (T) datum;
            }
        }
        return null;
    }

    /**
     * Returns this signal with {@code additionalData} attached.
     * @param additionalData The datum to attach.
     */
    @Nonnull
    public Signal addData(Object additionalData) {
        List<Object> data = new ArrayList<Object>(m_data);
        data.add(additionalData);
        return withData(data);
    }

    /**
     * Returns this signal without any attached data of the given type.
     * @param dataType The type of the data to remove.
     */
    @Nonnull
    public <T> Signal removeData(@Nonnull TypeLiteral<T> dataType) {
        return withData(dataWithout(dataType.getRawType()));
    }

    /**
     * Returns this signal with the attached data of the given type replaced by {@code additionalData}.
     * @param dataType The type of the data to replace.
     * @param additionalData The datum to attach.
     */
    @Nonnull
    public <T> Signal addAndRemoveExistingData(@Nonnull TypeLiteral<T> dataType, T additionalData) {
        List<Object> data = dataWithout(dataType.getRawType());
        data.add(additionalData);
        return withData(data);
    }

    private List<Object> dataWithout(Class<?> type) {
        List<Object> data = new ArrayList<Object>(m_data.size());
        for (Object datum : m_data) {
            if (!type.isInstance(datum)) {
                data.add(datum);
            }
        }
        return data;
    }

    private Signal withData(List<Object> data) {
        return new Signal(m_frequency, m_power, m_lowerBandwidthFrequency, m_upperBandwidthFrequency, m_noiseTemperature,
                Collections.unmodifiableList(data));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Signal)) {
            return false;
        }
        Signal other = (Signal) obj;
        return Double.compare(m_frequency, other.m_frequency) == 0
                && Double.compare(m_power, other.m_power) == 0
                && Double.compare(m_lowerBandwidthFrequency, other.m_lowerBandwidthFrequency) == 0
                && Double.compare(m_upperBandwidthFrequency, other.m_upperBandwidthFrequency) == 0
                && Double.compare(m_noiseTemperature, other.m_noiseTemperature) == 0
                && m_data.equals(other.m_data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_frequency, m_power, m_lowerBandwidthFrequency, m_upperBandwidthFrequency, m_noiseTemperature, m_data);
    }

    private static final Signal s_baseSignal = new Signal(0.0, 0.0, 0.0, 0.0);

    private final double m_frequency;
    private final double m_power;
    private final double m_lowerBandwidthFrequency;
    private final double m_upperBandwidthFrequency;
    private final double m_noiseTemperature;
    @Nonnull private final List<Object> m_data;
}
