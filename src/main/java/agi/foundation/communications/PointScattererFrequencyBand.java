package agi.foundation.communications;

import agi.foundation.ComponentLibrary;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * Defines a point scatterer frequency band and the scattering coefficient for it.
 */
public class PointScattererFrequencyBand extends DefinitionalObject {
    
    /**
     * Creates a new point scatterer frequency band from the given lower frequency and scattering coefficient.
     * 
     * @param lowerFrequency The lower frequency of the frequency band, in Hz.
     * @param scatteringCoefficient The scattering coefficient of the frequency band.
     */
    public PointScattererFrequencyBand(double lowerFrequency, ScatteringCoefficient scatteringCoefficient)
    {
        ComponentLibrary.getCommunications().validateLicense();
        m_lowerFrequency = lowerFrequency;
        m_scatteringCoefficient = scatteringCoefficient;
        // Starts empty, so getSignalData never returns null.
        m_signalData = new SignalDataCollection();
    }

    // Copy constructor
    protected PointScattererFrequencyBand(@Nonnull PointScattererFrequencyBand obj, @Nonnull CopyContext copyContext)
    {
        super(obj, copyContext);
        
        m_lowerFrequency = obj.m_lowerFrequency;

        // The coefficient is mapped through the copy context and stays shared with the original
        // unless the context copies it.
        m_scatteringCoefficient = copyContext.updateReference(obj.m_scatteringCoefficient);
        
        // The copy gets a new collection built from the original's, so the two collections are
        // separate objects.
        m_signalData = new SignalDataCollection(obj.m_signalData);
    }

    /** 
      * Creates a deep copy of this PointScattererFrequencyBand instance.
      * 
      * @param copyContext The {@link CopyContext} responsible for updating references to other objects being copied.
      * @return A deep copy of this {@link PointScattererFrequencyBand} instance.
      */
    @Override
    public Object clone(CopyContext copyContext)
    {
        return new PointScattererFrequencyBand(this, copyContext);
    }

    protected boolean checkForSameDefinition(DefinitionalObject other) {
        PointScattererFrequencyBand otherPointScattererFrequencyBand = (other instanceof PointScattererFrequencyBand) ? (PointScattererFrequencyBand)other : null;
        // Lower frequency, coefficient and signal data must all match. Then the typed overload,
        // chosen by the static type, runs.
        return (otherPointScattererFrequencyBand != null) &&
                areSameDefinition(this.m_lowerFrequency, otherPointScattererFrequencyBand.m_lowerFrequency) &&
                areSameDefinition(this.m_scatteringCoefficient, otherPointScattererFrequencyBand.m_scatteringCoefficient) &&
                areSameDefinition(this.m_signalData, otherPointScattererFrequencyBand.m_signalData) &&
               checkForSameDefinition(otherPointScattererFrequencyBand);
    }
    
    /**
     * Determines whether the settings specific to this point scatterer frequency band are the same
     * as the ones in the given point scatterer frequency band.
     * @param otherFrequencyBand The other point scatterer frequency band to compare against.
     * @return True if the other point scatterer frequency band has the same settings; otherwise, false.
     */
    protected boolean checkForSameDefinition(PointScattererFrequencyBand otherFrequencyBand) {
        // Only an exact PointScattererFrequencyBand matches here. A subclass must override this
        // method for its instances ever to compare equal.
        return otherFrequencyBand != null && otherFrequencyBand.getClass() == PointScattererFrequencyBand.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Hashes the same three fields that checkForSameDefinition compares.
        return HashCode.combine(-483783759, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_lowerFrequency), getDefinitionHashCode(m_scatteringCoefficient), getDefinitionHashCode(m_signalData));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        super.enumerateDependencies(enumerator);
    
        enumerator.enumerate(m_scatteringCoefficient);
        enumerator.enumerate(m_signalData);
    }
    
    /**
     * There is no setter, so the lower frequency is fixed at construction. Band sorting and band
     * lookup both depend on it.
     */
    private double m_lowerFrequency;
    
    /**
     * Gets the lower frequency of the frequency band, in Hz.
     */
    public final double getLowerFrequency() {
        return m_lowerFrequency;
    }
    
    private ScatteringCoefficient m_scatteringCoefficient;
    
    /**
     * Gets or sets the scattering coefficient of the frequency band.
     */
    public final ScatteringCoefficient getScatteringCoefficient() {
        return m_scatteringCoefficient;
    }
    public final void setScatteringCoefficient(ScatteringCoefficient value) {
        // Once the band is frozen, the coefficient can no longer be replaced.
        throwIfFrozen();
        m_scatteringCoefficient = value;
    }
    /**
     * A Collection of Signal Data that represents the signal data that can be applied to all signals passing through 
     * the signal scatterer and belonging to this point scatterer frequency band.
     * <br><img src="../../../images/Advanced/PointScattererFrequencyBandSignalData.png" alt="">
     */
    @Nonnull public final SignalDataCollection getSignalData() {
        return m_signalData;
    }
    
    @Nonnull private SignalDataCollection m_signalData;
}
