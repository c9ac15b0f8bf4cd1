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
import agi.foundation.communications.internal.MetaNumerics;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Spherical;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.Vector;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.internal.MathUtilities;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Gain pattern describing the radiation pattern of a circular aperture
 * using a Bessel envelope.
 * 
 * <p>
 * A signal's frequency must be set before calculating the gain.
 * 
 * <p>
 * The efficiency specifies the percent of the theoretical aperture's gain
 * that an antenna can achieve.
 */
public class BesselEnvelopeCircularApertureGainPattern extends RadioFrequencyGainPattern implements IAntennaDiameterService,
        IAntennaEfficiencyService
{
    /** Default constructor. */
    public BesselEnvelopeCircularApertureGainPattern()
    {
    }

    /**
     * Initializes a new instance of the BesselEnvelopeCircularApertureGainPattern
     * class.
     * 
     * @param pedestalLevel The pedestal level (valid values are greater than 0.0 and
     *            less than or equal to 1.0).
     * @param exponent "K" parameter. {@code exponent} in the interval
     *            [0, 3] results in the main peak being the 0th order and
     *            {@code exponent} + 1 peaks. An exponent of 0 results in a
     *            classic Mather beam pattern.
     * @param diameter Gets or sets the diameter of the circular aperture.
     * @param efficiency Gets or sets the efficiency [0 - 1].
     * @param backLobeGain Gets or sets the back lobe gain.
     */
    public BesselEnvelopeCircularApertureGainPattern(
            double pedestalLevel,
            int exponent,
            double diameter,
            double efficiency,
            double backLobeGain)
    {
        // No validation happens here. Out-of-range values are accepted and only rejected when
        // getApplyAntennaGainEvaluator is called.
        m_pedestalLevel = pedestalLevel;
        m_exponent = exponent;
        m_diameter = diameter;
        m_efficiency = efficiency;
        m_backLobeGain = backLobeGain;
    }

    /**
     * Clone constructor.
     * 
     * @param pattern The gain pattern to clone.
     * @param context The context which manages the cloning operation and holds
     *            information related to the broader clone operation.
     */
    protected BesselEnvelopeCircularApertureGainPattern(@Nonnull BesselEnvelopeCircularApertureGainPattern pattern, @Nonnull CopyContext context)
    {
        super(pattern, context);

        m_pedestalLevel = pattern.m_pedestalLevel;
        m_exponent = pattern.m_exponent;
        m_backLobeGain = pattern.m_backLobeGain;
        m_efficiency = pattern.m_efficiency;
        m_diameter = pattern.m_diameter;
        // Every definition field is copied, including the main lobe override pair, so the clone
        // compares equal under checkForSameDefinition.
        m_mainLobeGain = pattern.m_mainLobeGain;
        m_mainLobeGainOverride = pattern.m_mainLobeGainOverride;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object clone(CopyContext context)
    {
        return new BesselEnvelopeCircularApertureGainPattern(this, context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean checkForSameDefinition(RadioFrequencyGainPattern pattern)
    {
        // A pattern of any other type becomes null, which makes the comparison below return false.
        BesselEnvelopeCircularApertureGainPattern besselPattern = pattern instanceof BesselEnvelopeCircularApertureGainPattern
                ? (BesselEnvelopeCircularApertureGainPattern)pattern
                : null;

        // The chain ends in the protected overload so a subclass can add its own fields. Keep the
        // fields listed here in step with computeCurrentDefinitionHashCode.
        return besselPattern != null
               && areSameDefinition(m_backLobeGain, besselPattern.m_backLobeGain)
               && areSameDefinition(m_pedestalLevel, besselPattern.m_pedestalLevel)
               && areSameDefinition(m_exponent, besselPattern.m_exponent)
               && areSameDefinition(m_diameter, besselPattern.m_diameter)
               && areSameDefinition(m_efficiency, besselPattern.m_efficiency)
               && areSameDefinition(m_mainLobeGain, besselPattern.m_mainLobeGain)
               && areSameDefinition(m_mainLobeGainOverride, besselPattern.m_mainLobeGainOverride)
               && checkForSameDefinition(besselPattern);
    }

    /**
     * Compares the definitions of two gain patterns to see if they are the same,
     * not checking base class values.
     * 
     * @param besselPattern A Bessel gain pattern to compare against this pattern.
     * @return True if the derived class gain pattern's definitions are the same;
     *         false otherwise.
     */
    protected boolean checkForSameDefinition(BesselEnvelopeCircularApertureGainPattern besselPattern)
    {
        // This override allows derived classes to verify and finalize the same definition checked.
        // Derived classes should override this after adding their class to the && chain in the method above without delegating to it with a base call.
        return besselPattern != null && besselPattern.getClass() == BesselEnvelopeCircularApertureGainPattern.class;   // Derived classes should remove the second check.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // This must combine exactly the fields compared in checkForSameDefinition, or equal
        // definitions could hash differently.
        return HashCode.combine(new int[]{
                -683858383,
                super.computeCurrentDefinitionHashCode(),
                getDefinitionHashCode(m_exponent),
                getDefinitionHashCode(m_pedestalLevel),
                getDefinitionHashCode(m_backLobeGain),
                getDefinitionHashCode(m_diameter),
                getDefinitionHashCode(m_mainLobeGain),
                getDefinitionHashCode(m_mainLobeGainOverride),
                getDefinitionHashCode(m_efficiency)});
    }

    /**
     * Creates an evaluator to apply antenna gain given the specified direction,
     * orientation, and input signal.
     * 
     * @param group The evaluator factory to use to construct the evaluator.
     * @param linkDirection The evaluator which provides the direction from the
     *            antenna to the signal source.
     * @param antennaAxes The evaluator which provides the orientation of the
     *            antenna.
     * @param inputSignal The evaluator which provides the input signal.
     * @param graph The graph of points in space connected by links which describe
     *            the complete signal communications system.
     * @return An evaluator that when evaluated returns a new signal where the
     *         input signal is gained by the antenna gain.
     */
    @Override
    public SignalEvaluator getApplyAntennaGainEvaluator(final EvaluatorGroup group, Vector linkDirection, Axes antennaAxes,
            ISignalSource inputSignal, SignalPropagationGraph graph)
    {
        if (group == null)
        {
            throw new ArgumentNullException("group");
        }
        if (linkDirection == null)
        {
            throw new ArgumentNullException("linkDirection");
        }
        if (antennaAxes == null)
        {
            throw new ArgumentNullException("antennaAxes");
        }
        if (inputSignal == null)
        {
            throw new ArgumentNullException("inputSignal");
        }
        if (graph == null)
        {
            throw new ArgumentNullException("graph");
        }

        // Property values are checked here, when the evaluator is requested, because the setters
        // accept anything.
        if (getPedestalLevel() <= 0 || getPedestalLevel() > 1.0)
        {
            throw new PropertyInvalidException("PedestalLevel", Localization.getPedestalLevelGreaterThanZeroLessThanEqualToOne());
        }

        // The exponent indexes the four-entry m_j table in Evaluator, so a value outside 0..3
        // would index past it.
        if (getExponent() < 0 || getExponent() > 3)
        {
            throw new PropertyInvalidException("Exponent", Localization.getBesselExponentBetweenZeroAndThree());
        }

        PropertyInvalidException.validateNonNegative(getBackLobeGain(), "BackLobeGain");
        PropertyInvalidException.validateGreaterThanZero(getDiameter(), "Diameter");
        PropertyInvalidException.validateZeroToOne(getEfficiency(), "Efficiency", Localization.getEfficiencyMustBeZeroToOne());
        // MainLobeGain is validated even when MainLobeGainOverride is false.
        PropertyInvalidException.validateNonNegative(getMainLobeGain(), "MainLobeGain");

        // The callback's method name and parameter types describe createApplyAntennaGainEvaluator.
        // Keep them matching its signature.
        return group.createEvaluator(new EvaluatorGroup.Callback4<SignalEvaluator, Vector, Axes, ISignalSource,
                SignalPropagationGraph>(this, "createApplyAntennaGainEvaluator", new Class[]{EvaluatorGroup.class, Vector.class, Axes.class,
                        ISignalSource.class, SignalPropagationGraph.class})
        {
            @Override
            public SignalEvaluator invoke(EvaluatorGroup group, Vector linkDirection, Axes antennaAxes, ISignalSource inputSignal,
                    SignalPropagationGraph graph)
            {
                return createApplyAntennaGainEvaluator(group, linkDirection, antennaAxes, inputSignal, graph);
            }
        }, linkDirection, antennaAxes, inputSignal, graph);
    }

    /**
     * Builds the evaluator that applies this pattern's gain to the input signal.
     */
    @Nonnull
    private final SignalEvaluator createApplyAntennaGainEvaluator(
            @Nonnull EvaluatorGroup group,
            @Nonnull Vector linkDirection,
            @Nonnull Axes antennaAxes,
            @Nonnull ISignalSource inputSignal,
            @Nonnull SignalPropagationGraph graph)
    {
        SignalEvaluator signalEvaluator = inputSignal.getSignalEvaluator(group, graph);
        // The link direction is expressed in the antenna axes, so its Z component is the boresight
        // component that Evaluator tests.
        VectorEvaluator linkDirectionEvaluator = GeometryTransformer.observeVector(linkDirection, antennaAxes, group);

        // Property values are captured now. Later setter calls do not change an evaluator that has
        // already been created.
        return new Evaluator(group, signalEvaluator, linkDirectionEvaluator, getPedestalLevel(), getExponent(), getDiameter(), getMainLobeGain(),
                getMainLobeGainOverride(), getEfficiency(), getBackLobeGain());
    }

    /**
     * Gets the efficiency expressed as a percentage from [0 - 1].
     * 
     * @return The efficiency expressed as a percentage from [0 - 1].
     */
    @Override
    public final double getEfficiency()
    {
        return m_efficiency;
    }

    /**
     * Sets the efficiency expressed as a percentage from [0 - 1].
     * 
     * @param value The efficiency expressed as a percentage from [0 - 1].
     */
    public final void setEfficiency(double value)
    {
        // Setters only check the frozen state; range checks are deferred to evaluator creation.
        throwIfFrozen();

        m_efficiency = value;
    }

    /**
     * Gets the diameter of the antenna.
     * 
     * @return The diameter of the antenna.
     */
    @Override
    public final double getDiameter()
    {
        return m_diameter;
    }

    /**
     * Sets the diameter of the antenna.
     * 
     * @param value The diameter of the antenna.
     */
    public final void setDiameter(double value)
    {
        throwIfFrozen();

        m_diameter = value;
    }

    /**
     * Gets the "K" parameter. {@code Exponent} in the interval [0, 3]
     * results in the main peak being the 0th order and {@code Exponent} +
     * 1 peaks. An {@code Exponent} of 0 results in a classic Mather beam
     * pattern.
     * 
     * @return The "K" parameter. {@code Exponent} in the interval [0, 3]
     *         results in the main peak being the 0th order and
     *         {@code Exponent} + 1 peaks. An {@code Exponent} of 0
     *         results in a classic Mather beam pattern.
     */
    public final int getExponent()
    {
        return m_exponent;
    }

    /**
     * Sets the "K" parameter. {@code Exponent} in the interval [0, 3]
     * results in the main peak being the 0th order and {@code Exponent} +
     * 1 peaks. An {@code Exponent} of 0 results in a classic Mather beam
     * pattern.
     * 
     * @param value The "K" parameter. {@code Exponent} in the interval [0, 3]
     *            results in the main peak being the 0th order and
     *            {@code Exponent} + 1 peaks. An {@code Exponent} of 0
     *            results in a classic Mather beam pattern.
     */
    public final void setExponent(int value)
    {
        throwIfFrozen();

        m_exponent = value;
    }

    /**
     * Gets the pedestal level (valid values are greater than 0.0 and less than
     * or equal to 1.0)
     * 
     * @return The pedestal level (valid values are greater than 0.0 and less than
     *         or equal to 1.0)
     */
    public final double getPedestalLevel()
    {
        return m_pedestalLevel;
    }

    /**
     * Sets the pedestal level (valid values are greater than 0.0 and less than
     * or equal to 1.0)
     * 
     * @param value The pedestal level (valid values are greater than 0.0 and less than
     *            or equal to 1.0)
     */
    public final void setPedestalLevel(double value)
    {
        throwIfFrozen();

        m_pedestalLevel = value;
    }

    /**
     * Gets the fixed gain of the antenna at angles separated from the main lobe.
     * 
     * @return The fixed gain of the antenna at angles separated from the main
     *         lobe.
     */
    public final double getBackLobeGain()
    {
        return m_backLobeGain;
    }

    /**
     * Sets the fixed gain of the antenna at angles separated from the main lobe.
     * 
     * @param value The fixed gain of the antenna at angles separated from the main lobe.
     */
    public final void setBackLobeGain(double value)
    {
        throwIfFrozen();

        m_backLobeGain = value;
    }

    /**
     * Gets the fixed absolute gain when MainLobeGainOverride is TRUE.
     * 
     * @return The fixed absolute gain when MainLobeGainOverride is TRUE.
     */
    public final double getMainLobeGain()
    {
        return m_mainLobeGain;
    }

    /**
     * Sets the fixed absolute gain when MainLobeGainOverride is TRUE.
     * 
     * @param value The fixed absolute gain when MainLobeGainOverride is TRUE.
     */
    public final void setMainLobeGain(double value)
    {
        throwIfFrozen();

        m_mainLobeGain = value;
    }

    /**
     * Gets a value indicating whether to force the gain to be the
     * member {@link #getMainLobeGain()}.
     * 
     * @return A value indicating whether to force the gain to be the
     *         member {@link #getMainLobeGain()}.
     */
    public final boolean getMainLobeGainOverride()
    {
        return m_mainLobeGainOverride;
    }

    /**
     * Sets a value indicating whether to force the gain to be the
     * member {@link #getMainLobeGain()}.
     * 
     * @param value A value indicating whether to force the gain to be the
     *            member {@link #getMainLobeGain()}.
     */
    public final void setMainLobeGainOverride(boolean value)
    {
        throwIfFrozen();

        m_mainLobeGainOverride = value;
    }

    /**
     * These defaults pass the checks in getApplyAntennaGainEvaluator; for example, the pedestal
     * level 1e-10 lies in (0, 1].
     */
    private double m_efficiency = 0.55;
    private double m_pedestalLevel = 1e-10;
    private double m_diameter = 1.0;
    private double m_backLobeGain = 0.001;      // Gain at angles separated from the main lobe.
    private double m_mainLobeGain = 1.0;
    private boolean m_mainLobeGainOverride;
    private int m_exponent = 1;

    private static final class Evaluator extends SignalEvaluator
    {
        public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull SignalEvaluator inputSignalEvaluator, @Nonnull VectorEvaluator linkDirectionEvaluator,
                double pedestalLevel, int exponent, double diameter, double mainLobeGain, boolean mainLobeGainOverride, double efficiency,
                double backLobeGain)
        {
            super(group);

            if (inputSignalEvaluator == null)
            {
                throw new ArgumentNullException("inputSignalEvaluator");
            }

            if (linkDirectionEvaluator == null)
            {
                throw new ArgumentNullException("linkDirectionEvaluator");
            }

            m_exponent = exponent;
            m_diameter = diameter;
            m_mainLobeGain = mainLobeGain;
            m_mainLobeGainOverride = mainLobeGainOverride;
            m_efficiency = efficiency;
            m_backlobeGain = backLobeGain;

            m_inputSignalEvaluator = inputSignalEvaluator;
            m_linkDirectionEvaluator = linkDirectionEvaluator;

            // a = sqrt(pedestalLevel) and b = 1 - a. For example, a pedestal level of 0.25 gives a
            // = 0.5 and b = 0.5.
            m_a = Math.sqrt(pedestalLevel);
            m_b = 1.0 - m_a;

            double a2 = m_a * m_a;
            double a3 = m_a * a2;
            double a4 = m_a * a3;

            // For each exponent 0..3, this holds the u value where evaluate switches from the main
            // lobe formula to the sidelobe formula. Entry 0 is fixed; the others are polynomials
            // in a. For example, exponent 1 with a = 0.5 gives about 3.317.
            m_j = new double[]{2.4299, 0.1983 * a3 - 1.0273 * a2 - 0.5793 * m_a + 3.8385, 7.1987 * a4 - 19.819 * a3 + 19.573 * a2 - 9.5031 * m_a + 4.9941,
                        17.615 * a4 - 43.254 * a3 + 38.421 * a2 - 16.553 * m_a + 6.1981};

            // The loss factor only differs from 1 for exponent 3 with the pedestal level inside
            // this open interval. In every other case the second sidelobe term is left unscaled.
            if ((m_exponent == 3) && (pedestalLevel > 0.003161549602652294) && (pedestalLevel < 0.8912509381337456))
            {
                m_loss = -25.05 * (m_a * a4) + 80.687 * a4 - 90.675 * a3 + 47.743 * a2 - 12.203 * m_a + 1.448;
            }
            else
            {
                m_loss = 1.0;
            }

            // zp1 is the Bessel order of the second term, and zp3 = 2 * zp1 + 1 is the power of u
            // in its sidelobe envelope. For example, exponent 1 gives zp1 = 2 and zp3 = 5.
            m_zp1 = m_exponent + 1;
            m_zp3 = 2 * m_exponent + 3;

            // k is the main lobe field at u = 0, so dividing by it makes the boresight pattern
            // value 1. For example, a = 0.5 and exponent 1 give k = 0.5 + 0.5 / 2 = 0.75.
            m_k = m_a + (m_b / m_zp1);

            // The factorial depends only on the exponent, so it is computed once rather than per
            // signal.
            m_zp1Factorial = MetaNumerics.factorial(m_zp1);
        }

        /**
         * Clone constructor.
         * 
         * @param evaluator The evaluator to clone.
         * @param context The context which manages the cloning operation and holds
         *            information related to the broader clone operation.
         */
        private Evaluator(@Nonnull Evaluator evaluator, @Nonnull CopyContext context)
        {
            super(evaluator, context);

            m_exponent = evaluator.m_exponent;
            m_diameter = evaluator.m_diameter;
            m_mainLobeGain = evaluator.m_mainLobeGain;
            m_mainLobeGainOverride = evaluator.m_mainLobeGainOverride;
            m_efficiency = evaluator.m_efficiency;
            m_backlobeGain = evaluator.m_backlobeGain;

            m_inputSignalEvaluator = evaluator.m_inputSignalEvaluator;
            m_linkDirectionEvaluator = evaluator.m_linkDirectionEvaluator;

            m_a = evaluator.m_a;
            m_b = evaluator.m_b;
            // The table is cloned so the copy does not share its array with the source evaluator.
            m_j = evaluator.m_j.clone();
            m_loss = evaluator.m_loss;
            m_zp1 = evaluator.m_zp1;
            m_zp3 = evaluator.m_zp3;
            m_k = evaluator.m_k;
            m_zp1Factorial = evaluator.m_zp1Factorial;

            // Nested evaluators are remapped through the copy context after the fields are copied.
            updateEvaluatorReferences(context);
        }

        public void updateEvaluatorReferences(CopyContext context)
        {
            m_inputSignalEvaluator = context.updateReference(m_inputSignalEvaluator);
            m_linkDirectionEvaluator = context.updateReference(m_linkDirectionEvaluator);
        }

        public Object clone(CopyContext context)
        {
            return new Evaluator(this, context);
        }

        protected void dispose(boolean disposing)
        {
            if (!m_isDisposed)
            {
                if (disposing)
                {
                    // The flag is set first so repeated dispose calls close the nested evaluators
                    // only once. A call with disposing false does nothing.
                    m_isDisposed = true;

                    m_inputSignalEvaluator.close();
                    m_linkDirectionEvaluator.close();
                }
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection baseIntervals)
        {
            // Availability is the intersection over both nested evaluators.
            return EvaluatorHelper.getAvailabilityIntervals(baseIntervals, m_inputSignalEvaluator, m_linkDirectionEvaluator);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate julianDate)
        {
            return EvaluatorHelper.allEvaluatorsAreAvailable(julianDate, m_inputSignalEvaluator, m_linkDirectionEvaluator);
        }

        @Override
        public boolean getIsTimeVarying()
        {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_inputSignalEvaluator, m_linkDirectionEvaluator);
        }

        @Override
        public boolean getIsThreadSafe()
        {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_inputSignalEvaluator, m_linkDirectionEvaluator);
        }

        @Override
        public SignalCollection evaluate(@Nonnull JulianDate julianDate)
        {
            final SignalCollection inputSignal = m_inputSignalEvaluator.evaluate(julianDate);
            final Cartesian linkDirection = m_linkDirectionEvaluator.evaluate(julianDate);

            // A direction behind the aperture plane gets the fixed back lobe gain. No frequency or
            // efficiency is used on this path. Z exactly 0 still goes through the pattern.
            if (linkDirection.getZ() < 0)
            {
                return inputSignal.applyGain(m_backlobeGain);
            }

            // The cone angle is measured from the antenna Z axis. It is computed once and shared
            // by every signal in the collection.
            final Spherical spherical = new Spherical(linkDirection);

            // Each signal gets its own gain because the wavelength, and therefore u, depends on
            // that signal's frequency.
            return inputSignal.modifySignalsWithoutRemoval(new SignalModificationMethod()
            {
                @Override
                public Signal invoke(Signal signal)
                {
                    // Speed of light in m/s divided by frequency gives the wavelength.
                    double lambda = 2.99792458E08 / signal.getFrequency();

                    // For example, diameter 1 m, wavelength 0.1 m and cone 30 degrees give u = pi
                    // * 10 * 0.5, about 15.7.
                    double u = Math.PI * (m_diameter / lambda) * Math.sin(spherical.getCone());
                    double antennaGain;
                    // Below the m_j threshold the exact Bessel expressions are used; above it, the
                    // large-u asymptotic forms are used.
                    if (u <= m_j[m_exponent])
                    {
                        // Main Lobe
                        double up1 = Math.pow(u, m_zp1);
                        // J1(u) / u tends to 0.5 as u goes to 0. Using the limit avoids dividing
                        // by zero at boresight.
                        double jLast =
                                u >= 1e-7
                                        ?
                                        MetaNumerics.besselJ(1, u) / u
                                        :
                                        0.5;

                        // Jn(u) / u^n tends to (1/2)^n / n! as u goes to 0. This is the same limit
                        // for the order zp1 term.
                        double jzp1 =
                                u >= 1e-7
                                        ?
                                        MetaNumerics.besselJ(m_zp1, u) / up1
                                        :
                                        Math.pow(0.5, m_zp1) / m_zp1Factorial;

                        // At u = 0 this reduces to a + b / zp1 = k, so the normalized field below
                        // is 1.
                        double mainLobeField = ((2.0 * m_a) * jLast) + (m_b * Math.pow(2.0, m_zp1) * m_zp1Factorial * jzp1) / m_zp1;
                        double normalizedMainLobeField = mainLobeField / m_k;
                        antennaGain = normalizedMainLobeField * normalizedMainLobeField;
                    }
                    else
                    {
                        // Sidelobes
                        double cn1 = ((2.0 * m_a) / m_k) * Math.sqrt(2.0 / (Math.PI * (MathUtilities.cube(u) + 1.0E-10)));
                        // These are the amplitudes of the asymptotic J(u) ~ sqrt(2 / (pi u))
                        // cos(...). Dividing by u^n raises the power under the root, giving u^3
                        // for order 1 and u^zp3 for order zp1. The 1e-10 only keeps the
                        // denominator non-zero.
                        double cn2 = (m_b / m_k) * ((Math.pow(2.0, m_zp1) * m_zp1Factorial) / m_zp1) * Math.sqrt(2.0 / (Math.PI * (Math.pow(u, m_zp3) + 1.0E-10)));

                        // The order 1 phase is u - pi/2 - pi/4. The order zp1 phase below is u -
                        // zp1 * pi/2 - pi/4.
                        double thetan1 = u - (3.0 * Math.PI / 4.0);
                        double real = cn1 * Math.cos(thetan1);
                        double imag = cn1 * Math.sin(thetan1);

                        double thetan2 = u - (Math.PI * ((m_exponent / 2.0) + (3.0 / 4.0)));
                        double real2 = cn2 * Math.cos(thetan2);
                        double imag2 = cn2 * Math.sin(thetan2);

                        // For exponent above 0 the two terms are added in power without a cross
                        // term, and the second is scaled by m_loss. For exponent 0 they are added
                        // as fields before squaring.
                        if (m_exponent > 0)
                        {
                            antennaGain = (real * real) + (imag * imag) + m_loss * ((real2 * real2) + (imag2 * imag2));
                        }
                        else
                        {
                            double re = real + real2;
                            double im = imag + imag2;
                            antennaGain = (re * re) + (im * im);
                        }
                    }

                    // Efficiency / Gain
                    double gain;
                    // With the override on, the peak gain is mainLobeGain instead of the
                    // aperture-derived value. Efficiency is applied in both cases.
                    if (m_mainLobeGainOverride)
                    {
                        gain = m_efficiency * (m_mainLobeGain * antennaGain);
                    }
                    else
                    {
                        // The peak gain is (pi * D * k / lambda)^2. For example, D = 1 m, lambda =
                        // 0.1 m and k = 1 give about 987; with efficiency 0.55 that is about 543
                        // at boresight.
                        double factor = Math.PI * m_diameter * m_k / lambda;
                        gain = m_efficiency * (factor * factor * antennaGain);
                    }

                    return signal.applyGain(gain);
                }
            });
        }

        private double[] m_j;
        private boolean m_isDisposed;
        private double m_a;
        private double m_b;
        private double m_k;
        private double m_zp1Factorial;
        private double m_loss;
        private int m_exponent;
        private double m_diameter;
        private double m_mainLobeGain;
        private boolean m_mainLobeGainOverride;
        private double m_efficiency;
        private double m_backlobeGain;
        private int m_zp1;
        private int m_zp3;

        @Nonnull
        private SignalEvaluator m_inputSignalEvaluator;
        @Nonnull
        private VectorEvaluator m_linkDirectionEvaluator;
    }
}
