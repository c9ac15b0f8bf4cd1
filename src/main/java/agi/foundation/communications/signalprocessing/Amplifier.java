package agi.foundation.communications.signalprocessing;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * A signal processor that amplifies its input, with a noise factor and a reference temperature.
 */
public abstract class Amplifier extends SignalProcessor {
    /**
     * Creates an amplifier with noise factor 1 and reference temperature 290 K.
     */
    protected Amplifier() {
        m_noiseFactor = 1.0;
        m_referenceTemperature = 290.0;
    }

    /**
     * Copy constructor.
     * @param existingInstance The amplifier to copy.
     * @param context The context of the copy.
     */
    protected Amplifier(@Nonnull Amplifier existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
        m_noiseFactor = existingInstance.m_noiseFactor;
        m_referenceTemperature = existingInstance.m_referenceTemperature;
    }

    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other) {
        Amplifier otherAmplifier = other instanceof Amplifier ? (Amplifier) other : null;
        return otherAmplifier != null
                && areSameDefinition(m_noiseFactor, otherAmplifier.m_noiseFactor)
                && areSameDefinition(m_referenceTemperature, otherAmplifier.m_referenceTemperature)
                && checkForSameDefinition(otherAmplifier);
    }

    /**
     * Determines whether the settings of a derived amplifier are the same as those of {@code other}.
     * @param other The amplifier to compare with.
     */
    protected abstract boolean checkForSameDefinition(Amplifier other);

    @Override
    protected int computeCurrentDefinitionHashCode() {
        return HashCode.combine(-738261904, super.computeCurrentDefinitionHashCode(),
                getDefinitionHashCode(m_noiseFactor), getDefinitionHashCode(m_referenceTemperature));
    }

    /** Gets the noise factor (a ratio; 1 adds no noise). Default 1. */
    public double getNoiseFactor() {
        return m_noiseFactor;
    }

    /**
     * Sets the noise factor.
     * @param value The noise factor, as a ratio.
     */
    public void setNoiseFactor(double value) {
        throwIfFrozen();
        m_noiseFactor = value;
    }

    /** Gets the reference temperature, in K. Default 290 K. */
    public double getReferenceTemperature() {
        return m_referenceTemperature;
    }

    /**
     * Sets the reference temperature.
     * @param value The reference temperature, in K.
     */
    public void setReferenceTemperature(double value) {
        throwIfFrozen();
        m_referenceTemperature = value;
    }

    /** Gets the noise temperature the amplifier adds, (noise factor − 1) × reference temperature, in K. */
    public double getNoiseTemperature() {
        return (m_noiseFactor - 1.0) * m_referenceTemperature;
    }

    private double m_noiseFactor;
    private double m_referenceTemperature;
}
