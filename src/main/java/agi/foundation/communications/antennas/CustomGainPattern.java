/*
 * Applies a caller-supplied gain function to every signal passing through an antenna, using the
 * link direction in antenna-local coordinates. getApplyAntennaGainEvaluator checks its arguments
 * and the gain function, then has the evaluator group build the evaluator through a callback to
 * createApplyAntennaGainEvaluator. That method gets the input signal evaluator, observes the link
 * direction in the antenna axes, and hands both, with the function, to the nested Evaluator. At
 * each date the Evaluator evaluates the signals and the direction, then applies the one gain the
 * function returns to the whole collection. Copying goes through CopyContext, which remaps the
 * function and the child evaluators.
 */
package agi.foundation.communications.antennas;

import agi.foundation.EvaluatorGroup;
import agi.foundation.Function2;
import agi.foundation.PropertyInvalidException;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalEvaluator;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.Vector;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Represents a 'custom' gain pattern.
 */
public class CustomGainPattern extends RadioFrequencyGainPattern {
    public CustomGainPattern() {
    }
    /**
     * Initializes a new instance of the CustomGainPattern class.
     * 
     * @param gainFunction The function used to calculate the gain based on the direction of the signal within the local coordinates of the antenna.
     */
    public CustomGainPattern(Function2<Cartesian, Double> gainFunction) {
        // Stores the function as given; null is accepted here and is rejected only when an
        // evaluator is requested.
        m_gainFunction = gainFunction;
    }

    protected CustomGainPattern(@Nonnull CustomGainPattern existingInstance, @Nonnull CopyContext cloneContext) {
        super(existingInstance, cloneContext);

        // The function goes through the copy context's updateReference, so the context decides
        // whether the clone holds the same function or a replacement.
        m_gainFunction = cloneContext.updateReference(existingInstance.m_gainFunction);
    }    

    @Override
    public Object clone(CopyContext cloneContext) {
        return new CustomGainPattern(this, cloneContext);
    }

    @Override
    protected final boolean checkForSameDefinition(RadioFrequencyGainPattern otherRadioFrequencyGainPattern) {
        // A pattern of any other type becomes null, so the check below returns false instead of
        // throwing a cast error.
        CustomGainPattern other = otherRadioFrequencyGainPattern instanceof CustomGainPattern ? (CustomGainPattern)otherRadioFrequencyGainPattern : null;

        // The function is compared by definition first, then the type-specific overload runs so
        // subclasses can add their own checks.
        return other != null
          && areSameDefinition(m_gainFunction, other.m_gainFunction)
          && checkForSameDefinition(other);
    }

    protected boolean checkForSameDefinition(CustomGainPattern other) {
        // Exact class test: a subclass that does not override this overload never matches another
        // instance, even one of its own type.
        return other != null && other.getClass() == CustomGainPattern.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Combines a fixed seed, the base class hash and the function's definition hash; anything
        // compared in checkForSameDefinition should also feed this hash so that equal definitions
        // hash equally.
        return HashCode.combine(-1471697619, super.computeCurrentDefinitionHashCode(), DefinitionalObject.getDefinitionHashCode(m_gainFunction));
    }

    /**
     * Gets the function used to calculate the gain based on the direction of the signal within the local coordinates of the antenna.
     */
    public final Function2<Cartesian, Double> getGainFunction() {
        return m_gainFunction;
    }
    public final void setGainFunction(Function2<Cartesian, Double> value) {
        // Throws once the object is frozen, so the definition cannot change after freezing.
        throwIfFrozen();

        m_gainFunction = value;
    }
    private Function2<Cartesian, Double> m_gainFunction;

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

        // The function is checked here rather than in the constructors or setter, since those
        // accept null.
        PropertyInvalidException.validateNonNull(getGainFunction(), "GainFunction");

        // The group calls createApplyAntennaGainEvaluator through this callback with the four
        // arguments passed after it.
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
        // Observing the vector in antennaAxes gives the gain function antenna-local components; no
        // normalization happens here, so the vector reaches the function with whatever magnitude
        // it has.
        VectorEvaluator linkDirectionEvaluator = GeometryTransformer.observeVector(linkDirection, antennaAxes, group);
        // The function is read at this call, so the evaluator keeps the function that was set when
        // it was created.
        return new Evaluator(group, inputSignalEvaluator, linkDirectionEvaluator, getGainFunction());
    }

    private static final class Evaluator extends SignalEvaluator {
        /**
         * Closed along with the two child evaluators when this evaluator is disposed.
         */
        @Nonnull private Function2<Cartesian, Double> m_gainFunction;
        private boolean m_isDisposed;
        @Nonnull private SignalEvaluator m_inputSignalEvaluator;
        @Nonnull private VectorEvaluator m_linkDirectionEvaluator;
        
        public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull SignalEvaluator inputSignalEvaluator, @Nonnull VectorEvaluator linkDirectionEvaluator, @Nonnull Function2<Cartesian, Double> gainFunction) {
            super(group);
            if (inputSignalEvaluator == null) {
                throw new ArgumentNullException("inputSignalEvaluator");
            }

            if (linkDirectionEvaluator == null) {
                throw new ArgumentNullException("linkDirectionEvaluator");
            }

            if (gainFunction == null) {
                throw new ArgumentNullException("gainFunction");
            }

            m_gainFunction = gainFunction;
            m_inputSignalEvaluator = inputSignalEvaluator;
            m_linkDirectionEvaluator = linkDirectionEvaluator;
        }

        private Evaluator(@Nonnull Evaluator existingInstance, @Nonnull CopyContext cloneContext) {
            super(existingInstance, cloneContext);

            // The function is remapped here, while the two evaluators are copied first and then
            // remapped in updateEvaluatorReferences.
            m_gainFunction = cloneContext.updateReference(existingInstance.m_gainFunction);
            m_inputSignalEvaluator = existingInstance.m_inputSignalEvaluator;
            m_linkDirectionEvaluator = existingInstance.m_linkDirectionEvaluator;

            updateEvaluatorReferences(cloneContext);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext cloneContext) {
            // Only the two child evaluators are remapped here; the function is remapped solely in
            // the copy constructor.
            m_linkDirectionEvaluator = cloneContext.updateReference(m_linkDirectionEvaluator);
            m_inputSignalEvaluator = cloneContext.updateReference(m_inputSignalEvaluator);
        }

        @Override
        public Object clone(CopyContext cloneContext) {
            return new Evaluator(this, cloneContext);
        }

        @Override
        protected void dispose(boolean disposing) {
            // The m_isDisposed flag makes a second dispose a no-op, and nothing is closed when
            // disposing is false.
            if (!m_isDisposed && disposing) {
                m_isDisposed = true;

                m_inputSignalEvaluator.close();
                m_linkDirectionEvaluator.close();
                m_gainFunction.close();
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intervalsToIncrease) {
            // Availability comes from the two child evaluators only; the gain function plays no
            // part.
            return EvaluatorHelper.getAvailabilityIntervals(intervalsToIncrease, m_inputSignalEvaluator, m_linkDirectionEvaluator);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date) {
            return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_inputSignalEvaluator, m_linkDirectionEvaluator);
        }

        @Override
        public boolean getIsTimeVarying() {
            // Time variation is judged from the child evaluators alone, so a function that changes
            // its result over time is not reflected here.
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_inputSignalEvaluator, m_linkDirectionEvaluator);
        }

        @Override
        public boolean getIsThreadSafe() {
            // Thread safety is judged from the child evaluators alone; the gain function is not
            // checked.
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_inputSignalEvaluator, m_linkDirectionEvaluator);
        }

        @Override
        public SignalCollection evaluate(@Nonnull JulianDate date) {
            SignalCollection inputSignal = m_inputSignalEvaluator.evaluate(date);
            Cartesian direction = m_linkDirectionEvaluator.evaluate(date);
            // One gain per date, from direction only: if the function returns 2.0 for the current
            // direction, every signal in the collection gets gain 2.0 whatever its frequency.
            return inputSignal.applyGain(m_gainFunction.evaluate(direction));
        }
    }
}
