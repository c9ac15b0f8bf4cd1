package agi.foundation.access.constraints;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TypeLiteral;
import agi.foundation.access.AccessConstraintEvaluator;
import agi.foundation.access.ConstraintQueryBuilder;
import agi.foundation.access.ILinkConstraint;
import agi.foundation.access.ILinkService;
import agi.foundation.access.LinkRole;
import agi.foundation.access.MinimumMaximumAccessConstraint;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.geometry.CommunicationLinkScalar;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An access constraint based on a communication link.  The constraint is violated when
 * the measured value of the link is outside the specified range.
 * If function sampling suggestions are enabled, a separate sampling evaluator is used
 * to choose the sample times.
 */
public class CommunicationLinkConstraint extends MinimumMaximumAccessConstraint implements ILinkConstraint
{
  /**
   * Only the three-argument constructor applies this order; the default and copy constructors
   * leave the order as the base class sets or copies it.
   */
  private static final int ConstraintEvaluationOrder = 100;

  private CommunicationLinkScalar m_scalar;

  /**
   * Initializes a new instance of the {@link agi.foundation.access.constraints.CommunicationLinkConstraint} class.
   */
  public CommunicationLinkConstraint()
  {
    // The three-argument constructor chains here, so the license check runs before any state is
    // set; the copy constructor does not call this.
    ComponentLibrary.getCommunications().validateLicense();
  }

  /**
   * Initializes a new instance of the {@link agi.foundation.access.constraints.CommunicationLinkConstraint} class.
   *
   * @param scalar           A {@link agi.foundation.geometry.CommunicationLinkScalar } to be measured.
   * @param minimumValue     A minimum value threshold.
   * @param maximumValue     A maximum value threshold.
   */
  public CommunicationLinkConstraint(CommunicationLinkScalar scalar, double minimumValue, double maximumValue)
  {
    this();
    this.setMinimumValue(minimumValue);
    this.setMaximumValue(maximumValue);
    // Not null-checked here; a missing scalar is rejected later by buildQueryEvaluator as an
    // invalid ConstraintParameter.
    m_scalar = scalar;
    this.setEvaluationOrder(ConstraintEvaluationOrder);
  }

  /**
   * Copy constructor.
   *
   * @param copySource The object to be copied.
   * @param context    The context used to copy the object that requires copying.
   */
  protected CommunicationLinkConstraint(@Nonnull CommunicationLinkConstraint copySource, @Nonnull CopyContext context)
  {
    super(copySource, context);
    // Maps the scalar to its copy within the same context, so constraints copied together keep
    // sharing one copied scalar.
    m_scalar = context.updateReference(copySource.m_scalar);
  }

  /**
   * Creates a copy of the current object instance.
   *
   * @param context The context used to copy the object that requires copying.
   *
   * @return A copy of the current object instance.
   */
  @Override
  public Object clone(CopyContext context)
  {
    return new CommunicationLinkConstraint(this, context);
  }

  @Override
  protected final boolean checkForSameDefinition(MinimumMaximumAccessConstraint other)
  {
    // Any other type yields null, so mismatched constraint types compare unequal.
    CommunicationLinkConstraint thatConstraint = (other instanceof CommunicationLinkConstraint) ? (CommunicationLinkConstraint)other : null;

    // The scalar is compared by definition, not by reference; the typed overload then runs as a
    // hook that subclasses can override.
    return (thatConstraint != null
      && areSameDefinition(thatConstraint.m_scalar, m_scalar)
      && checkForSameDefinition(thatConstraint));
  }

  /**
   * Checks for the same definition.
   *
   * @param other The object to compare.
   *
   * @return True if the definitions match; otherwise, false.
   */
  protected boolean checkForSameDefinition(CommunicationLinkConstraint other)
  {
    // Exact class match: a subclass passes the instanceof test above but fails here unless it
    // overrides this method.
    return other != null
          && other.getClass() == CommunicationLinkConstraint.class;
  }

  /**
   * Computes the hash code associated with the current definition.
   *
   * @return The hash code associated with the current definition.
   */
  @Override
  protected int computeCurrentDefinitionHashCode()
  {
    // Anything hashed here must also be compared in checkForSameDefinition, so that equal
    // definitions always hash alike.
    return HashCode.combine(-772952910, super.computeCurrentDefinitionHashCode(), DefinitionalObject.getDefinitionHashCode(m_scalar));
  }

  /**
   * Enumerates the object dependencies for this object.
   *
   * @param enumerator An enumerator for the object.
   */
  @Override
  public void enumerateDependencies(DependencyEnumerator enumerator)
  {
    super.enumerateDependencies(enumerator);
    // The scalar is a dependency, so changes to it count as changes to this constraint's
    // definition graph.
    enumerator.enumerate(m_scalar);
  }

  /**
   * Gets the object scalar that defines the property for the constraint.
   *
   * @return the {@link agi.foundation.geometry.CommunicationLinkScalar} object
   */
  public final CommunicationLinkScalar getConstraintParameter()
  {
    return m_scalar;
  }

  /**
   * Sets the object scalar that defines which property to measure and how to measure it.
   *
   * @param value the {@link agi.foundation.geometry.CommunicationLinkScalar} object
   */
  public final void setConstraintParameter(CommunicationLinkScalar value)
  {
    // Checked first so a frozen constraint is never modified.
    throwIfFrozen();
    m_scalar = value;
  }

  /**
   * Gets the communications link in the {@link agi.foundation.access.constraints.CommunicationLinkConstraint}.
   *
   * @return The constrained link.
   */
  public final IServiceProvider getConstrainedLink()
  {
    // Link and link end are stored on the scalar, not here, so these accessors need a scalar and
    // throw IllegalStateException without one.
    if (m_scalar == null)
    {
      throw new IllegalStateException(Localization.getCannotAccessConstrainedLinkIfConstraintParameterNotSet());
    }
    return m_scalar.getCommunicationLink();
  }

  /**
   * Sets the communications link in the {@link agi.foundation.access.constraints.CommunicationLinkConstraint}.
   *
   * @param value The constrained link.
   */
  public final void setConstrainedLink(IServiceProvider value)
  {
    // The frozen check comes before the null check, so a frozen constraint reports being frozen
    // even without a scalar.
    throwIfFrozen(); 
    if (m_scalar == null)
    {
      throw new IllegalStateException(Localization.getCannotAccessConstrainedLinkIfConstraintParameterNotSet());
    }
    // This mutates the scalar itself, so anyone else holding the same scalar sees the new link.
    m_scalar.setCommunicationLink(value);
  }


  /**
   * Gets the end of the communications link to use in the {@link agi.foundation.access.constraints.CommunicationLinkConstraint}.
   *
   * @return A {@link agi.foundation.access.LinkRole} enumeration value.
   */
  @Nonnull
  public final LinkRole getConstrainedLinkEnd()
  {
    if (m_scalar == null)
    {
      throw new IllegalStateException(Localization.getCannotAccessConstrainedLinkIfConstraintParameterNotSet());
    }
    return m_scalar.getLinkEnd();
  }

  /**
   * Sets the endpoint of the communications link to use in the {@link agi.foundation.access.constraints.CommunicationLinkConstraint}.
   *
   * @param value A {@link agi.foundation.access.LinkRole} enumeration value.
   */
  public final void setConstrainedLinkEnd(@Nonnull LinkRole value)
  {
    throwIfFrozen();
    if (m_scalar == null)
    {
      throw new IllegalStateException(Localization.getCannotAccessConstrainedLinkIfConstraintParameterNotSet());
    }
    // Like setConstrainedLink, this changes the shared scalar rather than this object.
    m_scalar.setLinkEnd(value);
  }

  /**
   * Returns a string that represents the constraint.
   *
   * @return A string that represents the constraint.
   */
  @Override
  public String toString()
  {
    // The scalar is not included; each bound and tolerance is shown in exponent notation with
    // three digits after the decimal point.
    return StringHelper.format(
      "CommunicationLinkConstraint: MinimumValue: {0:E3}, MinimumTolerance: {1:E3}, MaximumValue: {2:E3}, MaximumTolerance: {3:E3}",
      this.getMinimumValue(), this.getMinimumTolerance(), this.getMaximumValue(), this.getMaximumTolerance());
  }

  @Override
  public void buildQueryEvaluator(ConstraintQueryBuilder builder, EvaluatorGroup group)
  {
    if (group == null)
    {
      throw new ArgumentNullException("group");
    }
    if (builder == null)
    {
      throw new ArgumentNullException("builder");
    }

    // A null parameter is reported here as an invalid property instead of failing later inside
    // createEvaluator.
    PropertyInvalidException.validateNonNull(getConstraintParameter(), "ConstraintParameter");

    // Compared only when both bounds are enabled; equal bounds are accepted.
    if (getIsMaximumEnabled() && getIsMinimumEnabled() && getMaximumValue() < getMinimumValue())
    {
      throw new PropertyInvalidException("MaximumValue", Localization.getMaximumCannotBeLessThanMinimum());
    }

    // One constraint function per enabled bound; with neither bound enabled, nothing is added to
    // the builder.
    if (getIsMinimumEnabled())
    {
      // The trailing boolean is passed through the group to the callback as
      // isForMinimumConstraint.
      builder.addConstraintFunction(group.createEvaluator(new EvaluatorGroup.Callback1<AccessConstraintEvaluator, Boolean>(this, "createEvaluator", EvaluatorGroup.class, boolean.class)
      {
        @Override
        public AccessConstraintEvaluator invoke(EvaluatorGroup evaluatorGroup, Boolean isForMinimumConstraint)
        {
          return createEvaluator(evaluatorGroup, isForMinimumConstraint);
        }
      }, true));
    }

    if (getIsMaximumEnabled())
    {
      builder.addConstraintFunction(group.createEvaluator(new EvaluatorGroup.Callback1<AccessConstraintEvaluator, Boolean>(this, "createEvaluator", EvaluatorGroup.class, boolean.class)
      {
        @Override
        public AccessConstraintEvaluator invoke(EvaluatorGroup evaluatorGroup, Boolean isForMinimumConstraint)
        {
          return createEvaluator(evaluatorGroup, isForMinimumConstraint);
        }
      }, false));
    }
  }

  @Nonnull
  private AccessConstraintEvaluator createEvaluator(@Nonnull EvaluatorGroup group, boolean isForMinimumConstraint)
  {
    CommunicationLinkScalar scalar = this.getConstraintParameter();

    // Stays null when sampling suggestions are off; the evaluator then suggests the current time
    // as the next sample.
    agi.foundation.Evaluator<JulianDate> sampling = null;

    if (this.getSampling().getUseFunctionSamplingSuggestion())
    {
      // Safe to call getConstrainedLink here because buildQueryEvaluator has already rejected a
      // null scalar.
      ILinkService linkService = ServiceHelper.getService(new TypeLiteral<ILinkService>() { }, this.getConstrainedLink());
      // Any role other than RECEIVER selects the transmitter.
      IServiceProvider linkEnd = (this.getConstrainedLinkEnd() == LinkRole.RECEIVER) ? linkService.getReceiver() : linkService.getTransmitter();

      sampling = group.createEvaluator(new EvaluatorGroup.Callback2<agi.foundation.Evaluator<JulianDate>, IServiceProvider, IServiceProvider>(this, "createSamplingEvaluator", EvaluatorGroup.class, IServiceProvider.class, IServiceProvider.class)
      {
        @Override
        public agi.foundation.Evaluator<JulianDate> invoke(EvaluatorGroup evaluatorGroup, IServiceProvider link, IServiceProvider linkEnd)
        {
          return createSamplingEvaluator(evaluatorGroup, link, linkEnd);
        }
      }, this.getConstrainedLink(), linkEnd);
    }

    // Created from the same group as the sampling evaluator, so both are managed together.
    ScalarEvaluator scalarEvaluator = scalar.getEvaluator(group);

    // The logarithmic evaluator takes the sampling evaluator before the min/max flag, an argument
    // order that differs from Evaluator.
    if(scalar.getUseLogarithmicSampling())
    {
      return new LogarithmicMinMaxThresholdEvaluator(group,
                                                     this,
                                                     sampling,
                                                     isForMinimumConstraint,
                                                     scalarEvaluator);
    }

    return new Evaluator(group,
                         this,
                         isForMinimumConstraint,
                         scalarEvaluator,
                         sampling);
  }

  @Nonnull
  private agi.foundation.Evaluator<JulianDate> createSamplingEvaluator(@Nonnull EvaluatorGroup group, IServiceProvider link, IServiceProvider linkEndpoint)
  {
    // Samples the motion of the chosen link end relative to the constrained link.
    return new RelativeMotionSamplingEvaluator(group,
                                               new IServiceProvider[]{ link },
                                               linkEndpoint,
                                               this.getSampling().getMaximumStep());
  }

  /**
   * The evaluator for the {@link agi.foundation.access.constraints.CommunicationLinkConstraint}.
   */
  private static final class Evaluator extends MinimumMaximumAccessConstraint.MinMaxThresholdEvaluator
  {
    /**
     * Guards dispose so the held evaluators are closed at most once.
     */
    private boolean m_isDisposed;

    @Nonnull
    private ScalarEvaluator m_evaluator;
    @Nullable
    private agi.foundation.Evaluator<JulianDate> m_sampling;

    /**
     * Initializes a new instance of the {@link agi.foundation.access.constraints.CommunicationLinkConstraint.Evaluator} class.
     *
     * @param group          The evaluator group for the constraint.
     * @param constraint     The constraint.
     * @param isForMinimum   Indicates whether minimum or maximum should be evaluated.
     * @param evaluator      The evaluator for evaluating the value.
     * @param sampling       Major sampling.
     */
    public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull CommunicationLinkConstraint constraint, boolean isForMinimum, @Nonnull ScalarEvaluator evaluator, @Nullable agi.foundation.Evaluator<JulianDate> sampling)
    {
      // The base constructor runs before the null check, so a null evaluator is reported only
      // after base setup.
      super(group, constraint, isForMinimum);

      if (evaluator == null)
      {
        throw new ArgumentNullException("evaluator");
      }

      m_evaluator = evaluator;
      m_sampling = sampling;
    }

    /**
     * Initializes a new instance of the {@link agi.foundation.access.constraints.CommunicationLinkConstraint.Evaluator} class
     * as a copy of another instance.
     *
     * @param copySource The object to be copied.
     * @param context    The context used to copy the object that requires copying.
     */
    private Evaluator(@Nonnull CommunicationLinkConstraint.Evaluator copySource, @Nonnull CopyContext context)
    {
      super(copySource, context);
      // Copies the references first, then remaps them to their copies in the same context.
      m_evaluator = copySource.m_evaluator;
      m_sampling = copySource.m_sampling;
      this.updateEvaluatorReferences(context);
    }

    /**
     * Updates the references from the specified {@link agi.foundation.infrastructure.CopyContext}.
     *
     * @param context The context used to copy a set of objects.
     */
    @Override
    public void updateEvaluatorReferences(CopyContext context)
    {
      // Hook up the evaluators to the evaluators that were copied
      m_evaluator = context.updateReference(m_evaluator);
      m_sampling = context.updateReference(m_sampling);
    }

    /**
     * Creates a copy of the current object instance.
     *
     * @param context The context used to copy the object that requires copying.
     * 
     * @return A copy of the current object instance.
     */
    @Override
    public Object clone(CopyContext context)
    {
      return new Evaluator(this, context);
    }

    /**
     * Disposes this object.
     *
     * @param disposing If true, the evaluators held by this object are closed.
     */
    @Override
    protected void dispose(boolean disposing)
    {
      // dispose(false) releases nothing; only a disposing call closes the evaluators.
      if (!m_isDisposed && disposing)
      {
        m_isDisposed = true;
        m_evaluator.close();
        if (m_sampling != null)
        {
          m_sampling.close();
        }
      }
    }

    /**
     * Gets all intervals over which this evaluator can produce valid values.
     *
     * @param coveredInterval A time interval over which access can be returned.
     *
     * @return All intervals over which this evaluator can produce valid values.
     */
    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection coveredInterval)
    {
      // When present, the sampling evaluator also limits availability, not just the scalar
      // evaluator.
      return EvaluatorHelper.getAvailabilityIntervals(coveredInterval, m_evaluator, m_sampling);
    }

    /**
     * Gets a value indicating whether this evaluator can return a sample for the indicated time.
     *
     * @param julianDate A date for which output is desired.
     *
     * @return True if this evaluator can return a valid sample for the indicated time.
     */
    @Override
    public boolean isAvailable(@Nonnull JulianDate julianDate)
    {
      return EvaluatorHelper.allEvaluatorsAreAvailable(julianDate, m_evaluator, m_sampling);
    }

    /**
     * Gets a value indicating whether this evaluator can return a different value at different times.
     */
    @Override
    public boolean getIsTimeVarying()
    {
      // Only the scalar decides time variance; the sampling evaluator does not.
      return m_evaluator.getIsTimeVarying();
    }

    /**
     * Gets whether it is safe to call the {@link #evaluate} method on different threads simultaneously.
     */
    @Override
    public boolean getIsThreadSafe()
    {
      // Thread-safe only if the scalar evaluator and, when present, the sampling evaluator both
      // are.
      return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_evaluator, m_sampling);
    }

    /** 
     * Evaluates the function of the constraint at a particular time.
     *
     * @param timePoint The time at which time the function is to be evaluated.
     *
     * @return The value of the constraint function evaluated at timePoint.
     */
    @Nonnull
    @Override
    public Motion1<Double> evaluate(@Nonnull JulianDate timePoint, int derivativeOrder)
    {
      // derivativeOrder is ignored; the result carries only the value and no derivatives.
      return (new Motion1<Double>(evaluate(timePoint)));
    }

    /**
     * Evaluates the function of the constraint at a particular time.
     *
     * @param timePoint The time at which time the function is to be evaluated.
     *
     * @return The value of the constraint function evaluated at timePoint.
     */
    @Override
    public Double evaluate(@Nonnull JulianDate timePoint)
    {
      // The base class turns the raw scalar value into a constraint value for whichever bound this
      // evaluator checks.
      return getConstraintValueFromFunctionValue(m_evaluator.evaluate(timePoint));
    }

    /**
     * Returns a time slightly after the provided time at which a sample is requested.
     *
     * @param currentSampleTimePoint The reference time for obtaining the next suggested sample.
     *
     * @return A sample at which the next constraint evaluation should occur.
     */
    @Nonnull
    @Override
    public JulianDate getNextSampleSuggestion(@Nonnull JulianDate currentSampleTimePoint)
    {
      // Without a sampling evaluator, returning the same time adds no suggestion beyond the
      // current sample.
      if (m_sampling == null)
      {
        return currentSampleTimePoint;
      }
      else
      {
        return m_sampling.evaluate(currentSampleTimePoint);
      }
    }
  }

}
