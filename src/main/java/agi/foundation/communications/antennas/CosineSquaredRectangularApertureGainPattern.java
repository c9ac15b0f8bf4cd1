package agi.foundation.communications.antennas;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalEvaluator;
import agi.foundation.communications.SignalModificationMethod;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.NormalizedVectorEvaluator;
import agi.foundation.geometry.Vector;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.internal.MathUtilities;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Represents a cosine-squared rectangular aperture antenna gain pattern.
 */
public class CosineSquaredRectangularApertureGainPattern
        extends RadioFrequencyGainPattern
        implements IAntennaEfficiencyService {
    /**
     * Keeps the field defaults: efficiency 0.55, both dimensions 1 m, back lobe gain 0.001, main
     * lobe gain 1.0 and the override off.
     */
    public CosineSquaredRectangularApertureGainPattern() {
    }

    /**
     * Initializes a new instance of the CosineSquaredRectangularApertureGainPattern class.
     * 
     * @param xDimension The X dimension of the cosine-squared pattern, in meters. Must be greater than 0.
     * @param yDimension The Y dimension of the cosine-squared pattern, in meters. Must be greater than 0.
     * @param efficiency The efficiency of the antenna gain pattern, as a fraction between 0 and 1. The default value is 0.55.
     * @param backLobeGain The absolute value of the back lobe gain (the local validation will enforce that this property is non-negative).
     */
    public CosineSquaredRectangularApertureGainPattern(double xDimension, double yDimension, double efficiency, double backLobeGain) {
        // Values are stored without range checks, which run only when getApplyAntennaGainEvaluator
        // is called. MainLobeGain and MainLobeGainOverride keep their defaults.
        m_xDimension = xDimension;
        m_yDimension = yDimension;
        m_efficiency = efficiency;
        m_backLobeGain = backLobeGain;
    }

    /**
     * Copies all six definitional fields. A field added to this class must be copied here,
     * compared in checkForSameDefinition and hashed in computeCurrentDefinitionHashCode.
     */
    protected CosineSquaredRectangularApertureGainPattern(@Nonnull CosineSquaredRectangularApertureGainPattern existingInstance, @Nonnull CopyContext cloneContext) {
        super(existingInstance, cloneContext);

        m_backLobeGain = existingInstance.m_backLobeGain;
        m_efficiency = existingInstance.m_efficiency;
        m_xDimension = existingInstance.m_xDimension;
        m_yDimension = existingInstance.m_yDimension;
        m_mainLobeGain = existingInstance.m_mainLobeGain;
        m_mainLobeGainOverride = existingInstance.m_mainLobeGainOverride;
    }    

    @Override
    public Object clone(CopyContext cloneContext) {
        return new CosineSquaredRectangularApertureGainPattern(this, cloneContext);
    }

    @Override
    protected final boolean checkForSameDefinition(RadioFrequencyGainPattern otherRadioFrequencyGainPattern) {
        // Any other pattern type becomes null, so the comparison fails.
        CosineSquaredRectangularApertureGainPattern other = otherRadioFrequencyGainPattern instanceof CosineSquaredRectangularApertureGainPattern ? (CosineSquaredRectangularApertureGainPattern)otherRadioFrequencyGainPattern : null;

        return other != null
          && areSameDefinition(m_backLobeGain, other.m_backLobeGain)
          && areSameDefinition(m_xDimension, other.m_xDimension)
          && areSameDefinition(m_yDimension, other.m_yDimension)
          && areSameDefinition(m_efficiency, other.m_efficiency)
          && areSameDefinition(m_mainLobeGain, other.m_mainLobeGain)
          && areSameDefinition(m_mainLobeGainOverride, other.m_mainLobeGainOverride)
          && checkForSameDefinition(other);
    }

    /**
     * Only an exact class match passes. A subclass must override this to compare equal to its own
     * instances and to compare its own fields.
     */
    protected boolean checkForSameDefinition(CosineSquaredRectangularApertureGainPattern other) {
        return other != null && other.getClass() == CosineSquaredRectangularApertureGainPattern.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Hashes the same six fields that checkForSameDefinition compares, so equal definitions
        // give equal hash codes.
        return HashCode.combine(new int[]{-482048337, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_backLobeGain), getDefinitionHashCode(m_xDimension), getDefinitionHashCode(m_yDimension), getDefinitionHashCode(m_mainLobeGain), getDefinitionHashCode(m_mainLobeGainOverride), getDefinitionHashCode(m_efficiency)});
    }

    @Override
    public SignalEvaluator getApplyAntennaGainEvaluator(EvaluatorGroup group, final Vector linkDirection, final Axes antennaAxes, final ISignalSource inputSignal, final SignalPropagationGraph graph) {
        if (group == null) {
            throw new ArgumentNullException("group");
        }

        if (linkDirection == null) {
            throw new ArgumentNullException("linkDirection");
        }

        if (antennaAxes == null) {
            throw new ArgumentNullException("antennaAxes");
        }

        if (inputSignal == null) {
            throw new ArgumentNullException("inputSignal");
        }

        if (graph == null) {
            throw new ArgumentNullException("graph");
        }

        // Properties are validated here rather than in the setters, so an invalid value shows up
        // only when an evaluator is requested. MainLobeGain is checked even when the override is
        // off and the value would be ignored.
        PropertyInvalidException.validateNonNegative(getBackLobeGain(), "BackLobeGain");
        PropertyInvalidException.validateGreaterThanZero(getXDimension(), "XDimension");
        PropertyInvalidException.validateGreaterThanZero(getYDimension(), "YDimension");
        PropertyInvalidException.validateZeroToOne(getEfficiency(), "Efficiency", Localization.getEfficiencyMustBeZeroToOne());
        PropertyInvalidException.validateNonNegative(getMainLobeGain(), "MainLobeGain");

        // Construction goes through the group instead of a direct call. The callback passes the
        // four arguments on unchanged.
        return group.createEvaluator(new EvaluatorGroup.Callback4<SignalEvaluator, Vector, Axes, ISignalSource, SignalPropagationGraph>(this, "createApplyAntennaGainEvaluator", EvaluatorGroup.class, Vector.class, Axes.class, ISignalSource.class, SignalPropagationGraph.class) {
            @Override
            public SignalEvaluator invoke(EvaluatorGroup g, Vector vector, Axes axes, ISignalSource signal, SignalPropagationGraph propagationGraph) {
                return createApplyAntennaGainEvaluator(g, vector, axes, signal, propagationGraph);
            }
        }, linkDirection, antennaAxes, inputSignal, graph);
    }
    
    @Nonnull
    private SignalEvaluator createApplyAntennaGainEvaluator(@Nonnull EvaluatorGroup group, @Nonnull Vector linkDirection, @Nonnull Axes antennaAxes, @Nonnull ISignalSource inputSignal, @Nonnull SignalPropagationGraph graph) {
        SignalEvaluator inputSignalEvaluator = inputSignal.getSignalEvaluator(group, graph);

        // After observing in the antenna axes and normalizing, x and y are the direction cosines
        // used below and z is the cosine of the angle from the antenna z axis.
        NormalizedVectorEvaluator linkDirectionEvaluator = new NormalizedVectorEvaluator(group, GeometryTransformer.observeVector(linkDirection, antennaAxes, group));

        // Property values are copied into the evaluator now, so later changes to this pattern do
        // not affect evaluators already created.
        return new Evaluator(group, inputSignalEvaluator, linkDirectionEvaluator, getXDimension(), getYDimension(), getMainLobeGain(), getMainLobeGainOverride(), getEfficiency(), getBackLobeGain());
    }

    /**
     * Gets the efficiency of the antenna, as a fraction between 0 and 1. It scales the computed gain
     * whether or not MainLobeGainOverride is set.
     */
    @Override
    public final double getEfficiency() {
        return m_efficiency;
    }
    /**
     * Throws on a frozen instance. The range is not checked here.
     */
    public final void setEfficiency(double value) {
        throwIfFrozen();

        m_efficiency = value;
    }
    private double m_efficiency = 0.55;

    /**
     * Gets the x-dimension of the cosine-squared pattern, in meters. Must be greater than 0.
     */
    public final double getXDimension() {
        return m_xDimension;
    }
    public final void setXDimension(double value) {
        throwIfFrozen();

        m_xDimension = value;
    }
    private double m_xDimension = 1.0;

    /**
     * Gets the y-dimension of the cosine-squared pattern, in meters. Must be greater than 0.
     */
    public final double getYDimension() {
        return m_yDimension;
    }
    public final void setYDimension(double value) {
        throwIfFrozen();

        m_yDimension = value;
    }
    private double m_yDimension = 1.0;

    /**
     * Gets the absolute value of the back lobe gain (the local validation will enforce that this property
     * is non-negative). Default value is 0.001, which is a -30.0 dB gain value.
     */
    public final double getBackLobeGain() {
        return m_backLobeGain;
    }
    public final void setBackLobeGain(double value) {
        throwIfFrozen();

        m_backLobeGain = value;
    }
    private double m_backLobeGain = 0.001;

    /**
     * Gets the gain value at center of the main lobe, in dimensionless quantity (the local validation will
     * enforce that this property is non-negative). If the MainLobeGainOverride property is set to false,
     * this property will be ignored and the main lobe gain value is calculated based upon the Efficiency and
     * the ratio of the area enclosed by the x- and y-dimensions to the square of the wavelength as follows:
     * <br/><br/>
     * Efficiency * 5.585 * (XDimension * YDimension / (wavelength^2))
     */
    public final double getMainLobeGain() {
        return m_mainLobeGain;
    }
    public final void setMainLobeGain(double value) {
        throwIfFrozen();

        m_mainLobeGain = value;
    }
    private double m_mainLobeGain = 1.0;

    /**
     * Gets the flag for whether or not to override the main lobe gain. This property is used to determine
     * whether to use the directly prescribed MainLobeGain value or achieve the main lobe gain by multiplying
     * the Efficiency with the ratio of the area enclosed by the x- and y-dimensions to the square of the
     * wavelength.
     */
    public final boolean getMainLobeGainOverride() {
        return m_mainLobeGainOverride;
    }
    public final void setMainLobeGainOverride(boolean value) {
        throwIfFrozen();

        m_mainLobeGainOverride = value;
    }
    private boolean m_mainLobeGainOverride;

    /**
     * Applies the pattern to each signal at each date, using property values fixed when the
     * evaluator was created.
     */
    private static final class Evaluator extends SignalEvaluator {
        private final double m_xDimension, m_yDimension;
        private final double m_mainLobeGain;
        private final boolean m_mainLobeGainOverride;
        private final double m_efficiency, m_backlobeGain;
        private boolean m_isDisposed;
        @Nonnull private SignalEvaluator m_inputSignalEvaluator;
        @Nonnull private NormalizedVectorEvaluator m_linkDirectionEvaluator;
    
        
        public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull SignalEvaluator inputSignalEvaluator, @Nonnull NormalizedVectorEvaluator linkDirectionEvaluator, double xDimension, double yDimension, double mainLobeGain, boolean mainLobeGainOverride, double efficiency, double backlobeGain) {
            super(group);
            if (inputSignalEvaluator == null) {
                throw new ArgumentNullException("inputSignalEvaluator");
            }

            if (linkDirectionEvaluator == null) {
                throw new ArgumentNullException("linkDirectionEvaluator");
            }

            m_xDimension = xDimension;
            m_yDimension = yDimension;
            m_mainLobeGain = mainLobeGain;
            m_mainLobeGainOverride = mainLobeGainOverride;
            m_efficiency = efficiency;
            m_backlobeGain = backlobeGain;
            m_inputSignalEvaluator = inputSignalEvaluator;
            m_linkDirectionEvaluator = linkDirectionEvaluator;
        }

        /**
         * Child evaluator references are copied first, then remapped through the copy context by
         * updateEvaluatorReferences.
         */
        private Evaluator(@Nonnull Evaluator existingInstance, @Nonnull CopyContext cloneContext) {
            super(existingInstance, cloneContext);

            m_xDimension = existingInstance.m_xDimension;
            m_yDimension = existingInstance.m_yDimension;
            m_mainLobeGain = existingInstance.m_mainLobeGain;
            m_mainLobeGainOverride = existingInstance.m_mainLobeGainOverride;
            m_efficiency = existingInstance.m_efficiency;
            m_backlobeGain = existingInstance.m_backlobeGain;

            m_inputSignalEvaluator = existingInstance.m_inputSignalEvaluator;
            m_linkDirectionEvaluator = existingInstance.m_linkDirectionEvaluator;

            updateEvaluatorReferences(cloneContext);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext cloneContext) {
            m_inputSignalEvaluator = cloneContext.updateReference(m_inputSignalEvaluator);
            m_linkDirectionEvaluator = cloneContext.updateReference(m_linkDirectionEvaluator);
        }

        @Override
        public Object clone(CopyContext cloneContext) {
            return new Evaluator(this, cloneContext);
        }

        @Override
        protected void dispose(boolean disposing) {
            // Repeated calls do nothing, and children are closed only when disposing is true.
            if (!m_isDisposed && disposing) {
                m_isDisposed = true;

                m_inputSignalEvaluator.close();
                m_linkDirectionEvaluator.close();
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intervalsToIncrease) {
            // Available only where both the input signal and the link direction can be evaluated.
            return EvaluatorHelper.getAvailabilityIntervals(intervalsToIncrease, m_inputSignalEvaluator, m_linkDirectionEvaluator);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date) {
            return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_inputSignalEvaluator, m_linkDirectionEvaluator);
        }

        @Override
        public boolean getIsTimeVarying() {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_inputSignalEvaluator, m_linkDirectionEvaluator);
        }

        @Override
        public boolean getIsThreadSafe() {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_inputSignalEvaluator, m_linkDirectionEvaluator);
        }

        @Override
        public SignalCollection evaluate(@Nonnull JulianDate date) {
            SignalCollection inputSignal = m_inputSignalEvaluator.evaluate(date);
            final UnitCartesian direction = m_linkDirectionEvaluator.evaluate(date);
            // A direction with z exactly 0 still goes through the main-lobe formula. The back lobe
            // gain is the same for every signal, whatever its frequency.
            if (direction.getZ() < 0.0) {
                // The direction is away from the beam. Treat this as the back lobe, no need to do calculations.
                return inputSignal.applyGain(m_backlobeGain);
            } else {
                // The gain depends on frequency through the wavelength, so it is computed for each
                // signal separately.
                return inputSignal.modifySignalsWithoutRemoval(new SignalModificationMethod() {
                    @Override
                    public Signal invoke(Signal signalToModify) {
                        // Get the wavelength.
                        double frequency = signalToModify.getFrequency();
                        // Speed of light in m/s divided by frequency in Hz; for example, 3 GHz
                        // gives about 0.0999 m.
                        double wavelength = 2.99792458E08 / frequency;

                        // Convert dimensions to electrical dimensions.
                        double xElectricalDimension = m_xDimension / wavelength;
                        // Dimensions measured in wavelengths; for example, 1 m at a 0.1 m
                        // wavelength gives 10.
                        double yElectricalDimension = m_yDimension / wavelength;

                        // Calculate the electrical angles.
                        double xAngle = Math.PI * xElectricalDimension * direction.getX();
                        // Each angle scales with its direction cosine, so on the z axis both
                        // angles are 0.
                        double yAngle = Math.PI * yElectricalDimension * direction.getY();

                        // Calculate the xGain and yGain. Check for small angles to eliminate the
                        // singularity in the sincFunction.
                        double xGain = 1.0;
                        // When the angle is this small the factor stays 1.0, so after the scaling
                        // below xGain at boresight equals the X dimension.
                        if (Math.abs(xAngle) > 1.0E-7) {
                            xGain = Math.sin(xAngle) / xAngle;
                        }

                        double yGain = 1.0;
                        if (Math.abs(yAngle) > 1.0E-7) {
                            yGain = Math.sin(yAngle) / yAngle;
                        }

                        // Scale by the aperture dimensions.
                        xGain *= m_xDimension;
                        yGain *= m_yDimension;

                        // Now calculate the cosine-squared portion off of the angle.
                        double cosinePiOver2 = Math.PI * Math.PI / (Math.PI * Math.PI - xAngle * xAngle);
                        xGain *= cosinePiOver2;
                        cosinePiOver2 = Math.PI * Math.PI / (Math.PI * Math.PI - yAngle * yAngle);
                        yGain *= cosinePiOver2;

                        // Calculate and apply the gain squared.
                        double localGain = Math.abs(xGain) * Math.abs(yGain);
                        // At boresight localGain is (X·Y)², and the divisions by square(X·Y) below
                        // reduce that to 1.
                        localGain = localGain * localGain;

                        double gain;
                        if (m_mainLobeGainOverride) {
                            // At boresight this is exactly efficiency × MainLobeGain; for example,
                            // 0.55 × 2.0 = 1.1.
                            gain = m_efficiency * (m_mainLobeGain * localGain / MathUtilities.square(m_xDimension * m_yDimension));
                        } else {
                            // Uses the 5.585 factor from the MainLobeGain description. At
                            // boresight this is efficiency × 5.585 × X·Y/λ²; for example, 0.55 ×
                            // 5.585 × (1 × 1 / 0.1²) ≈ 307.2.
                            gain = m_efficiency * (5.585053606381854 * (m_xDimension * m_yDimension / MathUtilities.square(wavelength)) * localGain / MathUtilities.square(m_xDimension * m_yDimension));
                        }

                        return signalToModify.applyGain(gain);
                    }
                });
            }
        }
    }
}
