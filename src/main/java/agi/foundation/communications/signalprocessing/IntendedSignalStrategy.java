package agi.foundation.communications.signalprocessing;

import agi.foundation.ComponentLibrary;
import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalEvaluator;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public abstract class IntendedSignalStrategy extends DefinitionalObject
{
	//#region Constructors

	/**
	 Initializes a new instance of the {@link IntendedSignalStrategy} class.
	 */
	protected IntendedSignalStrategy()
	{
		// Only the default constructor checks the license; the copy constructor does not repeat
		// the check.
		ComponentLibrary.getCommunications().validateLicense();
	}

	/**
	 Intializes a new instance of the {@link IntendedSignalStrategy} class by the same
	 parameters with the specified instance.
	 @param other The other {@link IntendedSignalStrategy} instance to copy parameters from.
	 @param context The {@link CopyContext} used to copy the instance.
	 */
	protected IntendedSignalStrategy(@Nonnull IntendedSignalStrategy other, @Nonnull CopyContext context)
	{
		super(other, context);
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
	protected final boolean checkForSameDefinition(DefinitionalObject other)
	{
		// Anything that is not an IntendedSignalStrategy is never the same definition.
		IntendedSignalStrategy otherStrategy = (other instanceof IntendedSignalStrategy) ? (IntendedSignalStrategy)other : null;
		return otherStrategy != null && this.checkForSameDefinition(otherStrategy);
	}

	/**
	 Error checking method called from the default {@link #checkForSameDefinition(DefinitionalObject)}
	 method implementation.
	 This method is only called when the specified other object is of the same type as the inheriting class.
	 @param other Other object of the same type as the inheriting class being compared for same definition values.
	 @return <b>true</b> if {@code other} represents the same data as this instance;
	        otherwise <b>false</b>.
	 @see #checkForSameDefinition(DefinitionalObject)
	 */
	protected abstract boolean checkForSameDefinition(IntendedSignalStrategy other);

	/**
	 Calculate hash code for just the current definition of this object.
	 @return The hash code for the current definition of this object.
	 */
	@Override
	protected int computeCurrentDefinitionHashCode()
	{
		return HashCode.combine(14579, super.computeCurrentDefinitionHashCode());
	}

	//#endregion

	//#region IntendedSignalEvaluator

	/**
	 * Gets a {@link Signal} {@link Evaluator} used to obtain computed results of the intended signal being used when
	 * calculating with a {@link SignalEvaluator} that outputs a {@link SignalCollection} that represents all signals including the intended one.
	 * @param group The evaluator group used to group and help manage the dependent evaluator results.
	 * @param graph The {@link SignalPropagationGraph} graph containing all signal objects for use by this intended signal strategy.
	 * @param signalSource The {@link ISignalSource signal source} that contains all of the input signals for calculating the result.
	 * @return A {@link Signal} {@link Evaluator} object for computing the intended signal.
	 */
	@Nonnull
	public abstract Evaluator<Signal> getIntendedSignalEvaluator(@Nonnull EvaluatorGroup group, @Nonnull SignalPropagationGraph graph, @Nonnull ISignalSource signalSource);

	/**
	 * Returns the unintended signal evaluated by a given {@link SignalEvaluator} by filtering out the intended signal as obtained via the {@link #getIntendedSignalEvaluator(EvaluatorGroup, SignalPropagationGraph, ISignalSource)} method.
	 * @param group The evaluator group used to group and help manage the dependent evaluator results.
	 * @param graph The {@link SignalPropagationGraph} graph containing all signal objects for use by this intended signal strategy.
	 * @param signalSource The {@link ISignalSource} that contains all of the input signals for calculating the unintended result.
	 * @return A {@link SignalEvaluator} object used to compute the unintended signal given an input {@link SignalCollection}.
	 */
	@Nonnull
	public SignalEvaluator getUnintendedSignalEvaluator(@Nonnull EvaluatorGroup group, @Nonnull SignalPropagationGraph graph, @Nonnull ISignalSource signalSource)
	{
		if (group == null)
		{
			throw new ArgumentNullException("group");
		}
		if (graph == null)
		{
			throw new ArgumentNullException("graph");
		}
		if (signalSource == null)
		{
			throw new ArgumentNullException("signalSource");
		}

		// The group builds the evaluator through this callback. The method name and parameter
		// types passed must stay in step with createUnintendedSignalEvaluator's signature.
		return group.createEvaluator(new EvaluatorGroup.Callback2<SignalEvaluator, SignalPropagationGraph, ISignalSource>(this, "createUnintendedSignalEvaluator", new Class[]{EvaluatorGroup.class, SignalPropagationGraph.class, ISignalSource.class})
		{
			public SignalEvaluator invoke(EvaluatorGroup evaluatorGroup, SignalPropagationGraph propagationGraph, ISignalSource source)
			{
				return IntendedSignalStrategy.this.createUnintendedSignalEvaluator(evaluatorGroup, propagationGraph, source);
			}
		}, graph, signalSource);
	}

	@Nonnull
	private SignalEvaluator createUnintendedSignalEvaluator(@Nonnull EvaluatorGroup group, @Nonnull SignalPropagationGraph graph, @Nonnull ISignalSource signalSource)
	{
		SignalEvaluator signalEvaluator = signalSource.getSignalEvaluator(group, graph);
		// The intended evaluator is built from the same group, graph and source, so both
		// evaluators draw on the same input signals.
		Evaluator<Signal> intendedSignalEvaluator = this.getIntendedSignalEvaluator(group, graph, signalSource);
		return new UnintendedSignalEvaluator(group, signalEvaluator, intendedSignalEvaluator);
	}

	/**
	 * This yields every incoming signal except the one the intended evaluator picks for the same
	 * time.
	 */
	private static final class UnintendedSignalEvaluator extends SignalEvaluator
	{
		private boolean m_isDisposed;
		@Nonnull
		private SignalEvaluator m_signalEvaluator;
		@Nonnull
		private Evaluator<Signal> m_intendedSignalEvaluator;

		public UnintendedSignalEvaluator(@Nonnull EvaluatorGroup group, @Nonnull SignalEvaluator signalEvaluator, @Nonnull Evaluator<Signal> intendedSignalEvaluator)
		{
			super(group);

			if (signalEvaluator == null)
			{
				throw new ArgumentNullException("signalEvaluator");
			}
			if (intendedSignalEvaluator == null)
			{
				throw new ArgumentNullException("intendedSignalEvaluator");
			}

			m_signalEvaluator = signalEvaluator;
			m_intendedSignalEvaluator = intendedSignalEvaluator;
		}

		private UnintendedSignalEvaluator(@Nonnull UnintendedSignalEvaluator other, @Nonnull CopyContext context)
		{
			super(other, context);

			m_signalEvaluator = other.m_signalEvaluator;
			m_intendedSignalEvaluator = other.m_intendedSignalEvaluator;

			// The fields are first copied as they are and then remapped, so copying and
			// updateEvaluatorReferences apply one mapping.
			this.updateEvaluatorReferences(context);
		}

		@Override
		public void updateEvaluatorReferences(CopyContext context)
		{
			m_intendedSignalEvaluator = context.updateReference(m_intendedSignalEvaluator);
			m_signalEvaluator = context.updateReference(m_signalEvaluator);
		}

		@Override
		public Object clone(CopyContext context)
		{
			return new UnintendedSignalEvaluator(this, context);
		}

		@Override
		protected void dispose(boolean calledFromDispose)
		{
			if (!m_isDisposed && calledFromDispose)
			{
				m_isDisposed = true;

				// Both inputs are owned here and are closed once, only from an explicit dispose.
				m_intendedSignalEvaluator.close();
				m_signalEvaluator.close();
			}
		}

		@Override
		public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection boundaryIntervals)
		{
			// The result is available only where both the intended evaluator and the full signal
			// evaluator are available.
			return EvaluatorHelper.getAvailabilityIntervals(boundaryIntervals, m_intendedSignalEvaluator, m_signalEvaluator);
		}

		@Override
		public boolean isAvailable(@Nonnull JulianDate date)
		{
			return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_intendedSignalEvaluator, m_signalEvaluator);
		}

		@Override
		public boolean getIsTimeVarying()
		{
			// The result is time-varying if either input is.
			return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_intendedSignalEvaluator, m_signalEvaluator);
		}

		@Override
		public boolean getIsThreadSafe()
		{
			// The result is thread-safe only if both inputs are.
			return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_intendedSignalEvaluator, m_signalEvaluator);
		}

		@Override
		public SignalCollection evaluate(@Nonnull JulianDate time)
		{
			SignalCollection allSignals = m_signalEvaluator.evaluate(time);
			Signal intendedSignal = m_intendedSignalEvaluator.evaluate(time);
			// Copying into a list leaves the evaluated collection untouched. ArrayList.remove
			// drops only the first element equal to the intended signal, so a duplicate of it
			// stays in the result.
			ArrayList<Signal> unintendedSignals = new ArrayList<Signal>(allSignals);
			if (unintendedSignals.remove(intendedSignal))
			{
				return new SignalCollection(unintendedSignals);
			}

			// When the intended signal is not in the collection, the original collection is passed
			// through unchanged. The base signal returned when nothing matches is one such case.
			return allSignals;
		}
	}

	//#endregion

	//#endregion
}
