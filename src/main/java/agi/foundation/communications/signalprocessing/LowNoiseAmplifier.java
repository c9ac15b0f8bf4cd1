package agi.foundation.communications.signalprocessing;

import agi.foundation.EvaluatorGroup;
import agi.foundation.PropertyInvalidException;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalEvaluator;
import agi.foundation.communications.SignalModificationMethod;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

public class LowNoiseAmplifier extends Amplifier
{
	//#region Fields

	private double m_lnaInputGain;
	private SignalProcessor m_inputSignalProcessor;
	private double m_lnaGain;
	private double m_lnaOutputGain;
	private double m_systemNoiseTemperature;

	//#endregion

	//#region Constructors

	/**
	 Initializes a new instance of the {@link LowNoiseAmplifier} class.
	 */
	public LowNoiseAmplifier()
	{
	}

	/**
	 Initializes a new instance of the {@link LowNoiseAmplifier} class by specifying
	 the entire definition of the low noise amplifier.
	 @param inputSignalProcessor The {@link SignalProcessor} that is used to output
	        input signals prior to going into the LNA.
	 @param inputGain The gain of the LNA front-end.
	 @param lnaGain The gain of the LNA core.
	 @param lnaOutputGain The gain of the output stage of the LNA.
	 @param noiseFactor The noise factor.
	 @see #setNoiseFactor
	 @see #getNoiseFactor
	 @param referenceTemperature The reference temperature in degrees Kelvin.
	 @see #setReferenceTemperature(double)
	 @see #getReferenceTemperature()
	 */
	public LowNoiseAmplifier(SignalProcessor inputSignalProcessor, double inputGain, double lnaGain, double lnaOutputGain, double noiseFactor, double referenceTemperature)
	{
		// setNoiseFactor and setReferenceTemperature each recompute the temperature while the
		// gains are still zero. Only the final call, made after every field is set, leaves a
		// meaningful value.
		this.setNoiseFactor(noiseFactor);
		this.setReferenceTemperature(referenceTemperature);
		m_inputSignalProcessor = inputSignalProcessor;
		m_lnaInputGain = inputGain;
		m_lnaGain = lnaGain;
		m_lnaOutputGain = lnaOutputGain;
		calculateSystemNoiseTemp();
	}

	/**
	 Intializes a new instance of the {@link LowNoiseAmplifier} class by the same
	 parameters with the specified instance.
	 @param other The other {@link LowNoiseAmplifier} instance to copy parameters from.
	 @param context The {@link CopyContext} used to copy the instance.
	 */
	protected LowNoiseAmplifier(@Nonnull LowNoiseAmplifier other, @Nonnull CopyContext context)
	{
		super(other, context);

		m_inputSignalProcessor = context.updateReference(other.m_inputSignalProcessor);
		m_lnaInputGain = other.m_lnaInputGain;
		m_lnaGain = other.m_lnaGain;
		m_lnaOutputGain = other.m_lnaOutputGain;
		// The cached temperature is copied rather than recomputed; it was derived from the same
		// inputs that are being copied.
		m_systemNoiseTemperature = other.m_systemNoiseTemperature;
	}

	/**
	 Returns a copy of this instance.
	 @param context The {@link CopyContext} used to make the copy.  It maps the old object instances to their
	        new copied instances.
	 @return An {@link Object} that is a a copy of this instance.
	 */
	@Override
	public Object clone(CopyContext context)
	{
		return new LowNoiseAmplifier(this, context);
	}

	//#endregion

	//#region Methods

	//#region General

	/**
	 Error checking method used to determine if two instances represent the same data.
	 @param other {@link DefinitionalObject} to compare against for definition equality.
	 @return <b>true</b> if {@code other} represents the same data as the this instance;
	        otherwise <b>false</b>.
	 @see #canCompareForSameDefinition
	 @see #checkForSameDefinition
	 */
	@Override
	protected final boolean checkForSameDefinition(Amplifier other)
	{
		LowNoiseAmplifier otherLNA = (other instanceof LowNoiseAmplifier) ? (LowNoiseAmplifier)other : null;
		// The derived temperature is compared as well as the gains it was computed from.
		return otherLNA != null &&
			DefinitionalObject.areSameDefinition(m_lnaGain, otherLNA.m_lnaGain) &&
			DefinitionalObject.areSameDefinition(m_lnaOutputGain, otherLNA.m_lnaOutputGain) &&
			DefinitionalObject.areSameDefinition(m_lnaInputGain, otherLNA.m_lnaInputGain) &&
			DefinitionalObject.areSameDefinition(m_systemNoiseTemperature, otherLNA.m_systemNoiseTemperature) &&
			DefinitionalObject.areSameDefinition(m_inputSignalProcessor, otherLNA.m_inputSignalProcessor) &&
			checkForSameDefinition(otherLNA);
	}

	/**
	 Error checking method called from the default {@link #checkForSameDefinition(Amplifier)}
	 method implementation.
	 This method is only called when the specified other object is of the same type as the inheriting class.
	 @param other Other object of the same type as the inheriting class being compared for same definition values.
	 @return <b>true</b> if {@code other} represents the same data as this instance;
	        otherwise <b>false</b>.
	 @see #checkForSameDefinition(DefinitionalObject)
	 */
	protected boolean checkForSameDefinition(LowNoiseAmplifier other)
	{
		return other != null && other.getClass() == LowNoiseAmplifier.class;
	}

	/**
	 Calculate hash code for just the current definition of this object.
	 @return The hash code for the current definition of this object.
	 */
	@Override
	protected int computeCurrentDefinitionHashCode()
	{
		// This hashes the same fields the equality check compares.
		return HashCode.combine(new int[]{1889863339, super.computeCurrentDefinitionHashCode(), getDefinitionHashCode(m_lnaGain), getDefinitionHashCode(m_lnaOutputGain), getDefinitionHashCode(m_lnaInputGain), getDefinitionHashCode(m_systemNoiseTemperature), DefinitionalObject.getDefinitionHashCode(m_inputSignalProcessor)});
	}

	/**
	 Adds dependencies to enumerator for this object.
	 @param enumerator An enumerator which should have its
	        {@link DependencyEnumerator#enumerate} method called with each dynamically allocated object
	        this instance depends upon.
	 @see #enumerateDependenciesOfCompositions
	 @see #enumerateDependenciesOfReferences
	 */
	@Override
	public void enumerateDependencies(DependencyEnumerator enumerator)
	{
		super.enumerateDependencies(enumerator);

		// The input processor is part of this definition, so it is reported as a dependency.
		enumerator.enumerate(m_inputSignalProcessor);
	}

	//#endregion

	//#region Input
	/**
	 Gets or sets the {@link SignalProcessor} that is used to output
	 input signals prior to going into the LNA.
	 <p>
	 When setting, a null value isn't valid and will cause issues if current property at time of use.
	 Defaults to null.
	 @return the input signal processor that is used to output input signals prior to going into the LNA.
	 */
	@Override
	public SignalProcessor getInputSignalProcessor()
	{
		return m_inputSignalProcessor;
	}
	@Override
	public void setInputSignalProcessor(SignalProcessor value)
	{
		throwIfFrozen();

		// Null is accepted here; getSignalEvaluator rejects it when an evaluator is requested.
		m_inputSignalProcessor = value;
	}
	/**
	 * Returns the total noise temperature of the low noise amplifier input for all systems lumped together.
	 */
	@Override
	public double getNoiseTemperature() { return m_systemNoiseTemperature; }


	/**
	 Gets or sets the gain of the LNA front-end.
	 <p>
	 Must be greater than or equal to zero.
	 Defaults to 0.
	 @return the gain of the LNA front-end.
	 */
	public final double getLnaInputGain() { return m_lnaInputGain; }
	public final void setLnaInputGain(double value)
	{
		throwIfFrozen();

		m_lnaInputGain = value;
		// Every input to the system temperature recomputes it when changed. A new input to the
		// formula needs the same call in its setter.
		calculateSystemNoiseTemp();
	}

	/**
	 Gets or sets the cabling losses reference temperature in degrees Kelvin.
	 @return the cabling losses reference temperature in degrees Kelvin.
	 */
	@Override
	public double getReferenceTemperature() { return super.getReferenceTemperature(); }
	@Override
	public void setReferenceTemperature(double value)
	{
		throwIfFrozen();

		super.setReferenceTemperature(value);
		calculateSystemNoiseTemp();
	}

	/**
	 Gets or sets the gain of the output stage of the LNA.
	 <p>
	 Must be greater than or equal to zero.
	 Defaults to 0.
	 @return the gain of the output stage of the LNA.
	 */
	public final double getLnaOutputGain() { return m_lnaOutputGain; }
	public final void setLnaOutputGain(double value)
	{
		throwIfFrozen();

		m_lnaOutputGain = value;
		calculateSystemNoiseTemp();
	}

	/**
	 Gets or sets the gain of the LNA core.
	 <p>
	 Must be greater than or equal to zero.
	 Defaults to 0.
	 @return the gain of the LNA core.
	 */
	public final double getLnaGain() { return m_lnaGain; }
	public final void setLnaGain(double value)
	{
		throwIfFrozen();

		m_lnaGain = value;
		calculateSystemNoiseTemp();
	}
	/**
	 Gets or sets the noise factor.
	 Also called the noise figure, is defined as the ratio of output noise power
	 of a device to the thermal noise of the input termination.  The noise figure is
	 equal to the noise added by the amplifier and is in addition to the input thermal
	 noise (as a function of {@link #getReferenceTemperature()}).
	 Noise factor is distinct from noise temperature.
	 @return the noise factor.
	 */
	@Override
	public double getNoiseFactor() { return super.getNoiseFactor(); }
	@Override
	public void setNoiseFactor(double value)
	{
		throwIfFrozen();

		super.setNoiseFactor(value);
		calculateSystemNoiseTemp();
	}

	/**
	 * Gains are linear ratios, and T0 is the reference temperature. T = (1/Gin − 1)·T0 + (F −
	 * 1)·T0/Gin + (1/Gout − 1)·T0/(Gin·Glna). For example, T0 = 290, Gin = 0.5, F = 2, Glna = 100
	 * and Gout = 0.8 give 290 + 580 + 1.45 = 871.45 K.
	 */
	private void calculateSystemNoiseTemp()
	{
		//Cascaded noise temperature of the front-end, the LNA core and the output stage.
		m_systemNoiseTemperature = (1 / m_lnaInputGain - 1) * super.getReferenceTemperature();
		// A zero input gain here, or a zero core gain below, divides by zero. In double arithmetic
		// that gives an infinite or NaN temperature rather than an exception.
		m_systemNoiseTemperature += (getNoiseFactor() - 1) * super.getReferenceTemperature() / m_lnaInputGain;
		m_systemNoiseTemperature += (1 / m_lnaOutputGain - 1) * super.getReferenceTemperature() / m_lnaInputGain / m_lnaGain;
	}

	/**
	 * Returns a signal evaluator that represents the effects of the low noise amplifier.
	 * No computation is performed on the user supplied input signals, just noise temperature is added to each one.
	 * @param group The evaluator group used to group and help manage the dependent evaluator results.
	 * @param graph The {@link SignalPropagationGraph} graph containing all of the signals.
	 * @return The evaluator.
	 */
	@Override
	public SignalEvaluator getSignalEvaluator(EvaluatorGroup group, SignalPropagationGraph graph)
	{
		if (group == null)
		{
			throw new ArgumentNullException("group");
		}
		if (graph == null)
		{
			throw new ArgumentNullException("graph");
		}
		PropertyInvalidException.validateNonNull(this.getInputSignalProcessor(), "InputSignalProcessor");
		// Validation runs when the evaluator is requested, not when properties are set. The
		// formula can go negative: T0 = 290, F = 1 and all three gains of 10 give −261 − 2.61 =
		// −263.61 K, which is rejected here.
		PropertyInvalidException.validateNonNegative(this.getNoiseTemperature(), "NoiseTemperature");
		PropertyInvalidException.validateNonNegative(this.getLnaGain(), "LnaGain");
		PropertyInvalidException.validateNonNegative(this.getLnaOutputGain(), "LnaOutputGain");
		PropertyInvalidException.validateNonNegative(this.getLnaInputGain(), "LnaInputGain");

		return group.createEvaluator(new EvaluatorGroup.Callback1<SignalEvaluator, SignalPropagationGraph>(this, "createEvaluator", new Class[]{EvaluatorGroup.class, SignalPropagationGraph.class})
		{
			public SignalEvaluator invoke(EvaluatorGroup evaluatorGroup, SignalPropagationGraph propagationGraph)
			{
				return LowNoiseAmplifier.this.createEvaluator(evaluatorGroup, propagationGraph);
			}
		}, graph);
	}

	@Nonnull
	private SignalEvaluator createEvaluator(@Nonnull EvaluatorGroup group, @Nonnull SignalPropagationGraph graph)
	{
		SignalEvaluator signalEvaluator = m_inputSignalProcessor.getSignalEvaluator(group, graph);
		// These values are captured at creation, so later property changes do not affect existing
		// evaluators. Evaluation uses only the noise temperature; the three gains are stored but
		// not read.
		return new Evaluator(group, signalEvaluator, this.getLnaInputGain(), this.getLnaGain(), this.getLnaOutputGain(), this.getNoiseTemperature());
	}

	/**
	 Adds the noise temperature of the low noise amplifier to each input signal.
	 */
	private static final class Evaluator extends SignalEvaluator
	{
		private double m_lnaGain;
		private double m_inputGain;
		private double m_outputGain;
		private double m_noiseTemperature;

		private boolean m_isDisposed;
		@Nonnull
		private SignalEvaluator m_inputSignalEvaluator;

		public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull SignalEvaluator inputSignalEvaluator, double inputGain, double lnaGain,
			double outputGain, double noiseTemperature)
		{
			super(group);

			if (inputSignalEvaluator == null)
			{
				throw new ArgumentNullException("inputSignalEvaluator");
			}

			m_inputSignalEvaluator = inputSignalEvaluator;
			m_inputGain = inputGain;
			m_lnaGain = lnaGain;
			m_outputGain = outputGain;
			m_noiseTemperature = noiseTemperature;
		}

		private Evaluator(@Nonnull Evaluator other, @Nonnull CopyContext context)
		{
			super(other, context);

			m_inputSignalEvaluator = other.m_inputSignalEvaluator;
			m_inputGain = other.m_inputGain;
			m_lnaGain = other.m_lnaGain;
			m_outputGain = other.m_outputGain;
			m_noiseTemperature = other.m_noiseTemperature;

			// The fields are first copied as they are and then remapped, so copying and
			// updateEvaluatorReferences share one mapping.
			this.updateEvaluatorReferences(context);
		}

		@Override
		public void updateEvaluatorReferences(CopyContext context)
		{
			m_inputSignalEvaluator = context.updateReference(m_inputSignalEvaluator);
		}

		@Override
		public Object clone(CopyContext context)
		{
			return new Evaluator(this, context);
		}

		@Override
		protected void dispose(boolean calledFromDispose)
		{
			if (!m_isDisposed && calledFromDispose)
			{
				m_isDisposed = true;

				// The input evaluator is owned here and is closed once, only from an explicit
				// dispose.
				m_inputSignalEvaluator.close();
			}
		}

		@Override
		public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection boundaryIntervals)
		{
			// Availability, time variation and thread safety come from the input evaluator, since
			// adding noise imposes no limits of its own.
			return m_inputSignalEvaluator.getAvailabilityIntervals(boundaryIntervals);
		}

		@Override
		public boolean isAvailable(@Nonnull JulianDate time)
		{
			return m_inputSignalEvaluator.isAvailable(time);
		}

		@Override
		public boolean getIsTimeVarying()
		{
			return m_inputSignalEvaluator.getIsTimeVarying();
		}

		@Override
		public boolean getIsThreadSafe()
		{
			return m_inputSignalEvaluator.getIsThreadSafe();
		}

		@Override
		public SignalCollection evaluate(@Nonnull JulianDate time)
		{
			SignalCollection signals = m_inputSignalEvaluator.evaluate(time);
			// No signal is dropped, and every signal receives the same added noise temperature.
			return signals.modifySignalsWithoutRemoval(new SignalModificationMethod()
			{
				public Signal invoke(Signal signal)
				{
					return signal.addNoiseTemperature(m_noiseTemperature);
				}
			});
		}
	}

	//#endregion

	//#endregion
}
