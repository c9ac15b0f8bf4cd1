package agi.foundation.communications.signalprocessing;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TypeLiteral;
import agi.foundation.communications.IIdentifiableTransmitterService;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalEvaluator;
import agi.foundation.communications.SignalIdentifier;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Provides signals from specific transmitters (via {@link IIdentifiableTransmitterService}) to be used as the intended signal when calling {@link IntendedSignalStrategy#getUnintendedSignalEvaluator}.
 * When calling methods on this instance that evaluate to Signals, all Signals from the incoming source signal evaluator will have their identities checked
 * (via {@link SignalIdentifier#isSameDefinition}) against the {@link IIdentifiableTransmitterService#getIdentifier()} of
 * the transmitter set to {@link #getTransmitter()}.  The first match is returned as the intended signal for a given date and any that
 * don't match the identity are considered to be unintended signals.
 * Note, only Signals with {@link SignalIdentifier} data being {@link SignalIdentifier#isSameDefinition} as the {@link SignalIdentifier} of
 * {@link #getTransmitter()} are considered to be the intended signal.
 */
public class IntendedSignalByTransmitter extends IntendedSignalStrategy
{
	//#region Fields

	private IServiceProvider m_transmitter;

	//#endregion

	//#region Constructors

	/**
	 Initializes a new instance of the {@link IntendedSignalByTransmitter} class.
	 */
	public IntendedSignalByTransmitter()
	{
	}

	/**
	 Initializes a new instance of the {@link IntendedSignalByTransmitter} class by
	 setting the {@link #getTransmitter()} property to the specified value.
	 @param transmitter the {@link Object} that provides the {@link IIdentifiableTransmitterService}
	        service (via the {@link ServiceHelper#getService} method) with which to match incoming signals
	        against to determine which Signal to designate as the intended one.
	 */
	public IntendedSignalByTransmitter(IServiceProvider transmitter)
	{
		m_transmitter = transmitter;
	}

	/**
	 Intializes a new instance of the {@link IntendedSignalByTransmitter} class by the same
	 parameters with the specified instance.
	 @param other The other {@link IntendedSignalByTransmitter} instance to copy parameters from.
	 @param context The {@link CopyContext} used to copy the instance.
	 */
	protected IntendedSignalByTransmitter(@Nonnull IntendedSignalByTransmitter other, @Nonnull CopyContext context)
	{
		super(other, context);

		// The copy refers to the context's copy of the transmitter when the context has made one.
		m_transmitter = context.updateReference(other.m_transmitter);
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
		return new IntendedSignalByTransmitter(this, context);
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
	protected final boolean checkForSameDefinition(IntendedSignalStrategy other)
	{
		IntendedSignalByTransmitter otherStrategy = (other instanceof IntendedSignalByTransmitter) ? (IntendedSignalByTransmitter)other : null;
		// The two are equal only when the other is also this type, its transmitter has the same
		// definition, and it passes the type-specific check.
		return otherStrategy != null && DefinitionalObject.areSameDefinition(m_transmitter, otherStrategy.m_transmitter) && checkForSameDefinition(otherStrategy);
	}

	/**
	 Error checking method called from the default {@link #checkForSameDefinition(IntendedSignalStrategy)} method implementation.
	 This method is only called when the specified other object is of the same type as the inheriting class.
	 @param other Other object of the same type as the inheriting class being compared for same definition values.
	 @return <b>true</b> if {@code other} represents the same data as this instance;
	        otherwise <b>false</b>.
	 @see #checkForSameDefinition(DefinitionalObject)
	 */
	protected boolean checkForSameDefinition(IntendedSignalByTransmitter other)
	{
		// The exact class test stops a subclass that does not override this method from comparing
		// equal to this class.
		return other != null && other.getClass() == IntendedSignalByTransmitter.class;
	}

	/**
	 Calculate hash code for just the current definition of this object.
	 @return The hash code for the current definition of this object.
	 */
	@Override
	protected int computeCurrentDefinitionHashCode()
	{
		// This must hash the same fields the equality check compares, so that equal definitions
		// give equal hash codes.
		return HashCode.combine(421001844, super.computeCurrentDefinitionHashCode(), DefinitionalObject.getDefinitionHashCode(m_transmitter));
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

		// The transmitter is part of this definition, so it is reported as a dependency alongside
		// those of the base class.
		enumerator.enumerateAnyObject(m_transmitter);
	}

	//#endregion

	//#region IntendedSignalEvaluator

	/**
	 Gets a {@link Signal} {@link Evaluator} used to obtain computed results of the
	 intended signal being used when calculating with a {@link SignalEvaluator} that outputs a {@link SignalCollection}
	 that represents all signals including the intended one.
	 @param group The evaluator group used to group and help manage the dependent evaluator results.
	 @param graph The {@link SignalPropagationGraph} graph containing all signal objects for
	        use by this intended signal strategy.
	 @param signalSource The {@link ISignalSource} providing input {@link SignalCollection}s to the {@link Signal} {@link Evaluator} to be returned.
	 @return A {@link Signal} {@link Evaluator} object for computing the intended signal.
	 */
	@Override
	public Evaluator<Signal> getIntendedSignalEvaluator(EvaluatorGroup group, SignalPropagationGraph graph, ISignalSource signalSource)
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
		// This check makes a missing transmitter fail when the evaluator is requested rather than
		// at the first evaluation. The evaluator constructor also rejects null.
		PropertyInvalidException.validateNonNull(this.getTransmitter(), "Transmitter");

		// The group builds the evaluator through this callback. The method name and parameter
		// types passed must stay in step with createIntendedSignalEvaluator's signature.
		return group.createEvaluator(new EvaluatorGroup.Callback2<Evaluator<Signal>, SignalPropagationGraph, ISignalSource>(this, "createIntendedSignalEvaluator", new Class[]{EvaluatorGroup.class, SignalPropagationGraph.class, ISignalSource.class})
		{
			public Evaluator<Signal> invoke(EvaluatorGroup evaluatorGroup, SignalPropagationGraph propagationGraph, ISignalSource source)
			{
				return IntendedSignalByTransmitter.this.createIntendedSignalEvaluator(evaluatorGroup, propagationGraph, source);
			}
		}, graph, signalSource);
	}

	@Nonnull
	private Evaluator<Signal> createIntendedSignalEvaluator(@Nonnull EvaluatorGroup group, @Nonnull SignalPropagationGraph graph, @Nonnull ISignalSource signalSource)
	{
		SignalEvaluator signalEvaluator = signalSource.getSignalEvaluator(group, graph);
		// The transmitter is captured here, so setting a different transmitter later does not
		// change evaluators that already exist.
		return new IntendedSignalEvaluator(group, signalEvaluator, this.getTransmitter());
	}

	/**
	 Gets or sets a {@link Object} that provides an {@link IIdentifiableTransmitterService} service via the
	 {@link ServiceHelper#getService} method.
	 The {@link IIdentifiableTransmitterService#getIdentifier()} of this service is matched against the
	 {@link SignalIdentifier} data carried by each incoming {@link Signal} using
	 {@link SignalIdentifier#isSameDefinition}.
	 */
	public final IServiceProvider getTransmitter()
	{
		return m_transmitter;
	}
	public final void setTransmitter(IServiceProvider value)
	{
		// A frozen instance rejects changes because the transmitter feeds both the definition hash
		// and equality.
		throwIfFrozen();

		m_transmitter = value;
	}

	//#endregion

	//#endregion

	private static class IntendedSignalEvaluator extends Evaluator<Signal>
	{
		private boolean m_isDisposed;
		@Nonnull
		private SignalEvaluator m_signalEvaluator;
		@Nonnull
		private IServiceProvider m_transmitter;

		public IntendedSignalEvaluator(@Nonnull EvaluatorGroup group, @Nonnull SignalEvaluator signalEvaluator, @Nonnull IServiceProvider transmitter)
		{
			super(group);
			if (signalEvaluator == null)
			{
				throw new ArgumentNullException("signalEvaluator");
			}
			if (transmitter == null)
			{
				throw new ArgumentNullException("transmitter");
			}

			m_signalEvaluator = signalEvaluator;
			m_transmitter = transmitter;
		}

		private IntendedSignalEvaluator(@Nonnull IntendedSignalEvaluator other, @Nonnull CopyContext context)
		{
			super(other, context);

			m_signalEvaluator = context.updateReference(other.m_signalEvaluator);
			m_transmitter = context.updateReference(other.m_transmitter);
		}

		@Override
		public void updateEvaluatorReferences(CopyContext context)
		{
			// Both references must be remapped, or a copied evaluator would keep reading the
			// original input and transmitter.
			m_signalEvaluator = context.updateReference(m_signalEvaluator);
			m_transmitter = context.updateReference(m_transmitter);
		}

		@Override
		public Object clone(CopyContext context)
		{
			return new IntendedSignalEvaluator(this, context);
		}

		@Override
		protected void dispose(boolean calledFromDispose)
		{
			// This runs once and only from an explicit dispose. This evaluator owns its input
			// evaluator and closes it.
			if (!m_isDisposed && calledFromDispose)
			{
				m_isDisposed = true;

				m_signalEvaluator.close();
			}
		}

		@Override
		public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection boundaryIntervals)
		{
			// Availability, time variation and thread safety all come from the input evaluator,
			// since matching adds no limits of its own.
			return m_signalEvaluator.getAvailabilityIntervals(boundaryIntervals);
		}

		@Override
		public boolean isAvailable(@Nonnull JulianDate date)
		{
			return m_signalEvaluator.isAvailable(date);
		}

		@Override
		public boolean getIsTimeVarying()
		{
			return m_signalEvaluator.getIsTimeVarying();
		}

		@Override
		public boolean getIsThreadSafe()
		{
			return m_signalEvaluator.getIsThreadSafe();
		}

		@Override
		public Signal evaluate(@Nonnull JulianDate time)
		{
			// The service is looked up on every evaluation rather than at construction. A provider
			// that offers no IIdentifiableTransmitterService is handled by the null check below
			// instead of by an exception.
			IIdentifiableTransmitterService transmitter = ServiceHelper.getService(new TypeLiteral<IIdentifiableTransmitterService>() { }, m_transmitter, false);
			if (transmitter == null)
			{
				// With no transmitter identity nothing can match, so the base signal stands in as
				// the intended signal. The unintended evaluator then removes a signal only if that
				// same signal is in its collection.
				return Signal.getBaseSignal();
			}

			SignalIdentifier transmitterIdentifier = transmitter.getIdentifier();
			SignalCollection allSignals = m_signalEvaluator.evaluate(time);
			// Collection order decides the winner. If two signals carry matching identifiers, only
			// the first is intended and the second stays among the unintended signals.
			for (Signal signal : allSignals)
			{
				// Signals that carry no SignalIdentifier data are skipped and can never become the
				// intended signal.
				SignalIdentifier signalIdentifier = signal.<SignalIdentifier>getDataByType(new TypeLiteral<SignalIdentifier>() { });
				if (signalIdentifier != null && signalIdentifier.isSameDefinition(transmitterIdentifier))
				{
					//First match wins.
					return signal;
				}
			}

			// This is reached for an empty collection or when no identifier matches.
			return Signal.getBaseSignal();
		}
	}
}
