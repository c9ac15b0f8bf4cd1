/*
 * Computes the power flux density of the intended signal at a link's receiving end, which is the
 * power of the intended signal divided by the isotropic effective aperture found from its
 * frequency. getEvaluator looks up the propagated signal source on the communication link. The
 * evaluator group then calls createEvaluator, which wraps the intended-signal evaluator from the
 * intended signal strategy in the nested Evaluator. That evaluator forwards availability, time
 * variation and thread safety to the wrapped evaluator and closes it on disposal. The link end is
 * fixed at the receiver and cannot be reassigned.
 */
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.TypeLiteral;
import agi.foundation.access.LinkRole;
import agi.foundation.communications.IPropagatedSignalService;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.signalprocessing.IntendedSignalStrategy;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Provides scalar values that represent the power flux density of an intended signal as measured at the receiver.
 */
public class ScalarReceivedPowerFluxDensity extends CommunicationLinkScalar {

    /**
     * Initializes a new instance.
     */
    public ScalarReceivedPowerFluxDensity() {
        // Logarithmic sampling is switched on here and in the three-argument constructor; the copy
        // constructor does not set it itself.
        setUseLogarithmicSampling(true);
    }

    /**
     * Initializes a new instance.
     *
     * @param serviceProvider A service provider
     * @param propagationGraph A signal propagation graph
     * @param intendedSignalStrategy An intended signal identification strategy.
     */
    public ScalarReceivedPowerFluxDensity(IServiceProvider serviceProvider, SignalPropagationGraph propagationGraph, IntendedSignalStrategy intendedSignalStrategy) {
        // The base class holds the service provider, graph and strategy; createEvaluator later
        // reads the graph and strategy back through getPropagationGraph and
        // getIntendedSignalStrategy.
        super(serviceProvider, propagationGraph, intendedSignalStrategy);

        setUseLogarithmicSampling(true);
    }

    /**
     * Initializes a new instance as a copy of another instance.
     *
     * @param other The instance to copy.
     * @param context Contains the previously-copied objects such that object references remain consistent after the copy.
     */
    @SuppressWarnings({"DeserializableClassInSecureContext"})
    protected ScalarReceivedPowerFluxDensity(@Nonnull ScalarReceivedPowerFluxDensity other, @Nonnull CopyContext context) {
        super(other, context);
    }

    @Override
    public Object clone(CopyContext context) {
        return new ScalarReceivedPowerFluxDensity(this, context);
    }

    @Override
    final protected boolean checkForSameDefinition(CommunicationLinkScalar other) {
        // Any other CommunicationLinkScalar subtype, or null, yields false; a matching type goes
        // to the typed overload below.
        ScalarReceivedPowerFluxDensity otherDensity = (other instanceof ScalarReceivedPowerFluxDensity) ? (ScalarReceivedPowerFluxDensity) other : null;
        return otherDensity != null && checkForSameDefinition(otherDensity);
    }

    /**
     * Determines whether this instance has the same definition as other instance.
     * 
     * @param other The instance to compare to this one.
     * @return True if the two instances have the same definition, otherwise false
     */
    protected boolean checkForSameDefinition(ScalarReceivedPowerFluxDensity other) {
        // True only when other's runtime class is exactly this class, so an instance of a subclass
        // compares as a different definition.
        return other != null && other.getClass() == ScalarReceivedPowerFluxDensity.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Folds a constant for this class into the base definition hash; this class adds no
        // fields, matching checkForSameDefinition, which compares only the runtime class.
        return HashCode.combine(282566976, super.computeCurrentDefinitionHashCode());
    }

    @Nonnull
    @Override
    public LinkRole getLinkEnd() {
        // Always the receiver, because the flux density is measured where the signal arrives.
        return LinkRole.RECEIVER;
    }

    @Override
    public void setLinkEnd(@Nonnull LinkRole value) {
        // Every call throws, whatever the value, since getLinkEnd fixes the end at the receiver.
        throw new IllegalStateException(Localization.getCannotChangeLinkEnd());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public ScalarEvaluator getEvaluator(EvaluatorGroup group) {
        // Properties are validated before the service lookup, so a misconfigured instance fails
        // here rather than during evaluation.
        validateProperties(group, true);

        // The communication link must supply a propagated signal service; otherwise ServiceHelper
        // reports the localized not-available message.
        IPropagatedSignalService propagatedSignalService = ServiceHelper.getService(new TypeLiteral<IPropagatedSignalService>() {}, getCommunicationLink(), Localization.getIPropagatedSignalServiceNotAvailable());
        ISignalSource propagatedSignalSource = propagatedSignalService.getPropagatedSignal();

        // The group gets a callback and the propagated signal source and uses them to call
        // createEvaluator, so the evaluator is built by the group rather than directly here.
        return group.createEvaluator(new EvaluatorGroup.Callback1<ScalarEvaluator, ISignalSource>(this, "createEvaluator", new Class<?>[] { EvaluatorGroup.class, ISignalSource.class }) { //$NON-NLS-1$
            @SuppressWarnings("rawtypes")
            @Override
            public ScalarEvaluator invoke(EvaluatorGroup group, ISignalSource propagatedSignal) {
                return ScalarReceivedPowerFluxDensity.this.createEvaluator(group, propagatedSignal);
            }
        }, propagatedSignalSource);
    }

    @Nonnull
	private ScalarEvaluator createEvaluator(@Nonnull EvaluatorGroup group, @Nonnull ISignalSource propagatedSignal)
	{
		@SuppressWarnings({"unchecked", "rawtypes"})
		agi.foundation.Evaluator<Signal> intendedSignalEvaluator = getIntendedSignalStrategy().getIntendedSignalEvaluator(group, getPropagationGraph(), propagatedSignal);
		return new ScalarReceivedPowerFluxDensity.Evaluator(group, intendedSignalEvaluator);
	}

	private static final class Evaluator extends ScalarEvaluator
	{
        /**
         * Set only by a disposing call, so the wrapped evaluator is closed at most once.
         */
        private boolean m_isDisposed;
        @Nonnull private agi.foundation.Evaluator<Signal> m_intendedSignalEvaluator;

		public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull agi.foundation.Evaluator<Signal> intendedSignalEvaluator)
		{
			super(group);

			// The @Nonnull annotation is not enforced at runtime, so a null argument is rejected
			// explicitly.
			if (intendedSignalEvaluator == null)
			{
				throw new ArgumentNullException("intendedSignalEvaluator"); //$NON-NLS-1$
			}

			m_intendedSignalEvaluator = intendedSignalEvaluator;
		}

        @SuppressWarnings("synthetic-access")
        private Evaluator(@Nonnull Evaluator other, @Nonnull CopyContext context) {
            super(other, context);

            m_intendedSignalEvaluator = other.m_intendedSignalEvaluator;
            // Remaps the shared reference through the context, so a clone uses the copied
            // intended-signal evaluator when the context holds one.
            updateEvaluatorReferences(context);
        }

        public void updateEvaluatorReferences(CopyContext context) {
            m_intendedSignalEvaluator = context.updateReference(m_intendedSignalEvaluator);
        }

        public Object clone(CopyContext context) {
            return new Evaluator(this, context);
        }

        protected void dispose(boolean disposing) {
            // Only a call with disposing true marks this disposed and closes the wrapped
            // evaluator. A call with disposing false changes nothing, and every call after
            // disposal does nothing.
            if (!m_isDisposed) {
                if (disposing) {
                    m_isDisposed = true;
                    m_intendedSignalEvaluator.close();
                }
                return;
            }

        }

		@Override
		public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection timeIntervalsToInspectForAvailability)
		{
			// Availability comes straight from the intended-signal evaluator, because this
			// evaluator only adds arithmetic on each signal it returns.
			return m_intendedSignalEvaluator.getAvailabilityIntervals(timeIntervalsToInspectForAvailability);
		}

		@Override
		public boolean isAvailable(@Nonnull JulianDate date)
		{
			return m_intendedSignalEvaluator.isAvailable(date);
		}

		@Override
		public boolean getIsTimeVarying()
		{
			return m_intendedSignalEvaluator.getIsTimeVarying();
		}

		@Override
		public boolean getIsThreadSafe()
		{
			return m_intendedSignalEvaluator.getIsThreadSafe();
		}

		@Override
        @Nonnull
		public Motion1<Double> evaluate(@Nonnull JulianDate date, int derivativeOrder)
		{
			// derivativeOrder is not used; the result always holds just the value at date.
			return new Motion1<Double>(new Double[] { evaluate(date) });
		}

		@Override
		public Double evaluate(@Nonnull JulianDate date)
		{
			Signal intendedSignal = m_intendedSignalEvaluator.evaluate(date);

			// Received power divided by the isotropic effective aperture, lambda^2 / (4 pi).
			double inverseWavelength = intendedSignal.getFrequency() / 2.99792458E08;

			return intendedSignal.getPower() * (4.0 * Math.PI) * inverseWavelength * inverseWavelength;
		}
	}
}
