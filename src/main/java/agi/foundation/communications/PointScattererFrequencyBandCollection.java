package agi.foundation.communications;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DefinitionalObjectCollection;
import agi.foundation.infrastructure.HashCode;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * The frequency bands of a point scatterer, each starting at its lower frequency, within a minimum and a maximum
 * frequency. The bands are kept in the order they were added ({@link PointScattererExtension} sorts them).
 */
public final class PointScattererFrequencyBandCollection extends DefinitionalObjectCollection<PointScattererFrequencyBand> {
    /**
     * Creates an empty collection covering the radio-frequency range, 3 kHz to 300 GHz.
     */
    public PointScattererFrequencyBandCollection() {
        this(s_defaultMinimumFrequency, s_defaultMaximumFrequency);
    }

    /**
     * Creates an empty collection with the given limits.
     * @param minimumFrequency The minimum frequency, in Hz.
     * @param maximumFrequency The maximum frequency, in Hz.
     */
    public PointScattererFrequencyBandCollection(double minimumFrequency, double maximumFrequency) {
        m_minimumFrequency = minimumFrequency;
        m_maximumFrequency = maximumFrequency;
    }

    /**
     * Creates a collection with the given limits and a first band at the minimum frequency.
     * @param minimumFrequency The minimum frequency, in Hz.
     * @param maximumFrequency The maximum frequency, in Hz.
     * @param scatteringCoefficient The scattering coefficient of the first band.
     */
    public PointScattererFrequencyBandCollection(double minimumFrequency, double maximumFrequency, ScatteringCoefficient scatteringCoefficient) {
        this(minimumFrequency, maximumFrequency);
        add(new PointScattererFrequencyBand(minimumFrequency, scatteringCoefficient));
    }

    /**
     * Creates a collection covering the radio-frequency range, 3 kHz to 300 GHz, with a first band at 3 kHz.
     * @param scatteringCoefficient The scattering coefficient of the first band.
     */
    public PointScattererFrequencyBandCollection(ScatteringCoefficient scatteringCoefficient) {
        this(s_defaultMinimumFrequency, s_defaultMaximumFrequency, scatteringCoefficient);
    }

    private PointScattererFrequencyBandCollection(@Nonnull PointScattererFrequencyBandCollection existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
        m_minimumFrequency = existingInstance.m_minimumFrequency;
        m_maximumFrequency = existingInstance.m_maximumFrequency;
    }

    @Override
    public Object clone(CopyContext context) {
        return new PointScattererFrequencyBandCollection(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other) {
        return other instanceof PointScattererFrequencyBandCollection
                && areSameDefinition(m_minimumFrequency, ((PointScattererFrequencyBandCollection) other).m_minimumFrequency)
                && areSameDefinition(m_maximumFrequency, ((PointScattererFrequencyBandCollection) other).m_maximumFrequency)
                && super.checkForSameDefinition(other);
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        return HashCode.combine(-1873460152, super.computeCurrentDefinitionHashCode(),
                getDefinitionHashCode(m_minimumFrequency), getDefinitionHashCode(m_maximumFrequency));
    }

    /**
     * Adds a band.
     * @param band The band; its lower frequency must lie in [minimum, maximum) and differ from those of the other bands.
     */
    @Override
    public boolean add(PointScattererFrequencyBand band) {
        validateBand(band, -1);
        return super.add(band);
    }

    /**
     * Inserts a band.
     * @param index The position.
     * @param band The band; its lower frequency must lie in [minimum, maximum) and differ from those of the other bands.
     */
    @Override
    public void add(int index, PointScattererFrequencyBand band) {
        validateBand(band, -1);
        super.add(index, band);
    }

    /**
     * Adds bands, one by one, as {@link #add(PointScattererFrequencyBand)}.
     * @param bands The bands.
     */
    @Override
    public boolean addAll(Collection<? extends PointScattererFrequencyBand> bands) {
        for (PointScattererFrequencyBand band : bands) {
            add(band);
        }
        return !bands.isEmpty();
    }

    /**
     * Inserts bands, one by one, as {@link #add(int, PointScattererFrequencyBand)}.
     * @param index The position of the first band.
     * @param bands The bands.
     */
    @Override
    public boolean addAll(int index, Collection<? extends PointScattererFrequencyBand> bands) {
        for (PointScattererFrequencyBand band : bands) {
            add(index++, band);
        }
        return !bands.isEmpty();
    }

    /**
     * Replaces a band; the new band is checked as in {@link #add(PointScattererFrequencyBand)}, ignoring the replaced one.
     * @param index The position.
     * @param band The new band.
     */
    @Override
    public PointScattererFrequencyBand set(int index, PointScattererFrequencyBand band) {
        validateBand(band, index);
        return super.set(index, band);
    }

    private void validateBand(PointScattererFrequencyBand band, int ignoredIndex) {
        double lowerFrequency = band.getLowerFrequency();
        if (!(lowerFrequency >= m_minimumFrequency && lowerFrequency < m_maximumFrequency)) {
            throw new IllegalArgumentException("The lower frequency of the band must be at least the minimum frequency and less than the maximum frequency.");
        }
        for (int i = 0; i < size(); ++i) {
            if (i != ignoredIndex && CommunicationUtilities.equalFrequency(get(i).getLowerFrequency(), lowerFrequency)) {
                throw new IllegalArgumentException("A band with the same lower frequency is already in the collection.");
            }
        }
    }

    /** Gets the minimum frequency of the collection, in Hz. */
    public final double getMinimumFrequency() {
        return m_minimumFrequency;
    }

    /** Gets the maximum frequency of the collection, in Hz. */
    public final double getMaximumFrequency() {
        return m_maximumFrequency;
    }

    // The radio-frequency range (ITU): 3 kHz to 300 GHz.
    private static final double s_defaultMinimumFrequency = 3.0e3;
    private static final double s_defaultMaximumFrequency = 3.0e11;

    private final double m_minimumFrequency;
    private final double m_maximumFrequency;
}
