package agi.foundation.communications;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TypeLiteral;
import agi.foundation.access.LinkGraphDirection;
import agi.foundation.access.LinkHelper;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.Comparison;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.IOrientationAxesService;
import agi.foundation.geometry.Vector;
import agi.foundation.geometry.VectorDisplacement;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ObjectExtension;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * The base class for custom modeling of scattering at a point on an object.
 * <p>
 * Classes derived from this are extensions that provide the {@link agi.foundation.communications.IPointScattererService IPointScattererService}.
 * <p>
 * Generally, scattering is categorized into two main cases: surface scattering and volume scattering. Briefly, surface scattering occurs when an incident signal encounters a boundary between two media and is scattered in a new direction (e.g., a signal hitting a smooth, metallic surface). Volume scattering occurs when an incident signal is scattered by many dispersed particles within the atmosphere (e.g., clouds and rain scattering electromagnetic waves). This discussion deals with surface scattering, but can be applied to the more general case.
 * <p>
 * When deriving from this class, you will need to implement {@link #getIdentifier getIdentifier} and
 * {@link #checkForSameDefinition(PointScattererExtension) checkForSameDefinition}, which performs checks
 * on properties that are particular to your subclass.
 */
public abstract class PointScattererExtension
                    extends ObjectExtension
                    implements IPointScattererService {
    
    /**
     * Creates a new point scatterer extension.
     */
    protected PointScattererExtension()
    {
        this(new PointScattererFrequencyBandCollection());
    }
    
    /**
     * Creates a new point scatterer extension with the given frequency range.
     * 
     * @param minimumFrequency The minimum frequency range over which to apply
     * the scattering coefficient, in Hz.
     * @param maximumFrequency The maximum frequency range over which to apply
     * the scattering coefficient, in Hz.
     */
    protected PointScattererExtension(double minimumFrequency, double maximumFrequency)
    {
        this(new PointScattererFrequencyBandCollection(minimumFrequency, maximumFrequency));
    }

    /**
     * Creates a new point scatterer extension with the given frequency range
     * and scattering coefficient.
     * 
     * @param minimumFrequency The minimum frequency range over which to apply
     * the scattering coefficient, in Hz.
     * @param maximumFrequency The maximum frequency range over which to apply
     * the scattering coefficient, in Hz.
     * @param scatteringCoefficient A scattering coefficient extension that defines the manner by which an incident signal is altered.
     */
    protected PointScattererExtension(double minimumFrequency, double maximumFrequency, ScatteringCoefficient scatteringCoefficient)
    {
        this(new PointScattererFrequencyBandCollection(minimumFrequency, maximumFrequency, scatteringCoefficient));
    }

    /**
     * Creates a new point scatterer extension with the given scattering coefficient.
     * 
     * @param scatteringCoefficient A scattering coefficient extension that defines the manner by which an incident signal is altered.
     */
    protected PointScattererExtension(ScatteringCoefficient scatteringCoefficient)
    {
        this(new PointScattererFrequencyBandCollection(scatteringCoefficient));
    }
    
    private PointScattererExtension(@Nonnull PointScattererFrequencyBandCollection frequencyBands)
    {
    // The license is checked here, and every other constructor except the copy constructor chains
    // to this one.
    ComponentLibrary.getCommunications().validateLicense();
        m_frequencyBands = frequencyBands;
    }

    // Copy constructor
    // Derived classes should call this base class copy constructor while cloning.
    protected PointScattererExtension(@Nonnull PointScattererExtension extensionToCopy, @Nonnull CopyContext copyContext)
    {
        super(extensionToCopy, copyContext);

        // The band collection is cloned through the copy context, so the copy does not share the
        // original's collection.
        m_frequencyBands = (PointScattererFrequencyBandCollection) extensionToCopy.m_frequencyBands.clone(copyContext);
    }

    /**
     * Gets the identifier for the type of signal that this scatterer works with.
     */
    @Override
    public abstract SignalIdentifier getIdentifier();

    /**
     * Determines whether the settings specific to this extension are the same
     * as the ones in the given extension.
     * @param otherExtension The other extension to compare against.
     * @return True if the other extension has the same settings; otherwise, false.
     */
    protected final boolean checkForSameDefinition(ObjectExtension otherExtension)
    {
        PointScattererExtension otherPointScattererExtension = (otherExtension instanceof PointScattererExtension) ? (PointScattererExtension)otherExtension : null;
        // Anything that is not a PointScattererExtension compares false. After the bands match,
        // the static type selects the abstract overload, not this method, to compare the
        // subclass's own settings.
        return otherPointScattererExtension != null &&
                DefinitionalObject.areSameDefinition(this.m_frequencyBands, otherPointScattererExtension.m_frequencyBands)
                && checkForSameDefinition(otherPointScattererExtension);
    }
    
    /**
     * When overridden in a derived class, determines whether the settings specific to the derived
     * extension are the same as the ones in the other given extension.
     * @param otherExtension The other extension to compare against.
     * @return True if the other extension has the same settings; otherwise, false.
     */
    protected abstract boolean checkForSameDefinition(PointScattererExtension otherExtension);

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Adds the band collection to the base hash. A subclass that compares more settings in
        // checkForSameDefinition should hash them too, so that equal definitions give equal
        // hashes.
        return HashCode.combine(-486572948, super.computeCurrentDefinitionHashCode(), 
            getDefinitionHashCode(m_frequencyBands));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_frequencyBands);
    }

    @Override
    protected void freezeAggregatedObjects() {
        super.freezeAggregatedObjects();
        // Freezing the extension also freezes its bands, so the definition cannot change through
        // getFrequencyBands afterwards.
        m_frequencyBands.freeze();
    }
    
    @Nonnull private PointScattererFrequencyBandCollection m_frequencyBands;
    /**
     * Gets the collection of frequency bands and scattering coefficients for this point scatterer.
     * 
     * <br><img src="../../../images/Advanced/PointScattererFrequencyBandCollection.png" alt="">
     */
    @Nonnull public final PointScattererFrequencyBandCollection getFrequencyBands() {
        return m_frequencyBands;
    }
    
    
    
    
    
    
    ///////////////////////////////////////////////////////////////////////////
    //
    //
    // Evaluator
    //
    //
    ///////////////////////////////////////////////////////////////////////////

        @Nonnull private SignalEvaluator getSignalEvaluatorForLinkPath(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull ISignalPropagationPathService signalPropagationPath, @Nonnull Axes axesRelativeToReferenceFrame, @Nonnull Vector reflectedVectorRelativeToReferenceFrame, @Nonnull ArrayList<PointScattererFrequencyBand> frequencyBands, @Nonnull SignalPropagationGraph signalPropagationGraph)
        {
            // On a path the owner must be a receiver of some link; otherwise this throws
            // IllegalStateException.
            IServiceProvider linkIntoThis = signalPropagationPath.findLinkForReceiver(getOwner());
            if (linkIntoThis == null)
            {
                throw new IllegalStateException(Localization.getNoLinkOnLinkPathForPointScatterer());
            }
            // The incident vector points from the owner toward the link's transmitter. It and the
            // reflected vector are both observed in the owner's orientation axes, so the
            // scattering coefficient receives them in one frame.
            VectorDisplacement incidentVectorRelativeToReceiver = LinkHelper.getLinkService(linkIntoThis, Localization.getLinkNotALink()).getTransmitterDisplacementRelativeToReceiver();
            SignalEvaluator inputSignalEvaluator = ServiceHelper.getService(new TypeLiteral<IPropagatedSignalService>() {}, linkIntoThis, Localization.getMissingCommLinkExtension()).getPropagatedSignal().getSignalEvaluator(evaluatorGroup, signalPropagationGraph);
            VectorEvaluator incidentVectorEvaluator = GeometryTransformer.observeVector(incidentVectorRelativeToReceiver, axesRelativeToReferenceFrame, evaluatorGroup);
            VectorEvaluator reflectedVectorEvaluator = GeometryTransformer.observeVector(reflectedVectorRelativeToReferenceFrame, axesRelativeToReferenceFrame, evaluatorGroup);
            return new Evaluator(evaluatorGroup, inputSignalEvaluator, incidentVectorEvaluator, reflectedVectorEvaluator, this.getIdentifier(), getFrequencyBands().getMinimumFrequency(), getFrequencyBands().getMaximumFrequency(), frequencyBands);
        }

        @Nonnull private final SignalEvaluator getEvaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull Axes axesRelativeToReferenceFrame, @Nonnull Vector reflectedVectorRelativeToReferenceFrame, @Nonnull ArrayList<PointScattererFrequencyBand> frequencyBands, @Nonnull SignalPropagationGraph signalPropagationGraph)
        {
            // Each receiving link gets one evaluator, and they are merged into a collection
            // evaluator. Having no receiving links is an error rather than an empty result.
            IServiceProvider[] linksIntoThis = signalPropagationGraph.getLinkGraph().findAllLinksAtNode(getOwner(), LinkGraphDirection.RECEIVE);
            if (0 == linksIntoThis.length)
            {
                throw new IllegalStateException(Localization.getPointScattererExtensionNoIncidentLinks());
            }
            ArrayList<SignalEvaluator> reflectedSignalEvaluators = new ArrayList<SignalEvaluator>();
            for (IServiceProvider linkIntoThis : linksIntoThis)
            {
                // Every incoming link must provide the propagated-signal service. A link without
                // it fails the whole evaluator rather than being skipped.
                IPropagatedSignalService service = ServiceHelper.getService(new TypeLiteral<IPropagatedSignalService>() {}, linkIntoThis, false);
                if (null == service)
                {
                    throw new IllegalStateException(Localization.getMissingCommLinkExtension());
                }
                VectorDisplacement incidentVectorRelativeToReceiver = LinkHelper.getLinkService(linkIntoThis, Localization.getLinkNotALink()).getTransmitterDisplacementRelativeToReceiver();
                SignalEvaluator inputSignalEvaluator = service.getPropagatedSignal().getSignalEvaluator(evaluatorGroup, signalPropagationGraph);
                VectorEvaluator incidentVectorEvaluator = GeometryTransformer.observeVector(incidentVectorRelativeToReceiver, axesRelativeToReferenceFrame, evaluatorGroup);
                VectorEvaluator reflectedVectorEvaluator = GeometryTransformer.observeVector(reflectedVectorRelativeToReferenceFrame, axesRelativeToReferenceFrame, evaluatorGroup);
                // All per-link evaluators share the same sorted band list.
                reflectedSignalEvaluators.add(new Evaluator(evaluatorGroup, inputSignalEvaluator, incidentVectorEvaluator, reflectedVectorEvaluator, this.getIdentifier(), getFrequencyBands().getMinimumFrequency(), getFrequencyBands().getMaximumFrequency(), frequencyBands));
            }
            return new SignalCollectionEvaluator(evaluatorGroup, reflectedSignalEvaluators);
        }

        /**
         * Gets an evaluator that evaluates the transmission of the modeled signal along the given reflected vector.
         * @param evaluatorGroup The EvaluatorGroup to include the new Evaluator into.
         * @param reflectedVector The vector in the direction of the propagated signal, observed in the axes provided by
         * {@link #getSignalTransmissionAxes}.
         * @param signalPropagationGraph The signal propagation graph that contains the point scatterer.
         * @return Evaluator that evaluates to the signals that result from scattering of the incident signals.
         */
        @Override
        @Nonnull public final SignalEvaluator getSignalTransmissionEvaluator(EvaluatorGroup evaluatorGroup, Vector reflectedVector, SignalPropagationGraph signalPropagationGraph)
        {
            if (null == evaluatorGroup) { throw new ArgumentNullException("group"); }
            if (null == signalPropagationGraph) { throw new ArgumentNullException("graph"); }
            if (null == reflectedVector) { throw new ArgumentNullException("reflectedVector"); }

            // Validate Frequency Bands
            PropertyInvalidException.validateNotEmpty(getFrequencyBands(), "FrequencyBands", Localization.getPointScatterFrequencyBandCollectionZeroBands());
            // This is a sorted copy, so the band collection keeps its own order. The band search
            // in the evaluator depends on ascending lower frequencies. Collections.sort is stable,
            // so bands with equal lower frequencies keep their relative order.
            ArrayList<PointScattererFrequencyBand> sortedFrequencyBands = new ArrayList<>(getFrequencyBands()); // About to sort it.
            Collections.sort(sortedFrequencyBands, new Comparison<PointScattererFrequencyBand>()
            {
                @Override
                public int invoke(PointScattererFrequencyBand first, PointScattererFrequencyBand second)
                {
                    return Double.compare(first.getLowerFrequency(), second.getLowerFrequency());
                }
            });
            // The lowest band must start at the collection's minimum frequency. Otherwise the
            // first band would also be applied to frequencies below its own lower bound.
            if (!CommunicationUtilities.equalFrequency(sortedFrequencyBands.get(0).getLowerFrequency(), getFrequencyBands().getMinimumFrequency()))
            {
                throw new PropertyInvalidException("FrequencyBands", Localization.getPointScattererFrequencyBandCollectionInvalidFirstBand());
            }
            // Checked before the axes lookup, which needs the owner's orientation service.
            PropertyInvalidException.validateNonNull(getOwner(), "Owner", Localization.getPointScattererExtensionHasNoOwner());
            
            Axes axesRelativeToReferenceFrame = ServiceHelper.getService(new TypeLiteral<IOrientationAxesService>() {}, getOwner()).getOrientationAxes();
            // With a path service, only the single link along the path into the owner is modeled.
            // Without one, every receiving link into the owner gets its own evaluator.
            ISignalPropagationPathService signalPropagationPath = ServiceHelper.getService(new TypeLiteral<ISignalPropagationPathService>() {}, signalPropagationGraph, false);
            if (null != signalPropagationPath)
            {
                return getSignalEvaluatorForLinkPath(evaluatorGroup, signalPropagationPath, axesRelativeToReferenceFrame, reflectedVector, sortedFrequencyBands, signalPropagationGraph);
            }
            else
            {
                return getEvaluator(evaluatorGroup, axesRelativeToReferenceFrame, reflectedVector, sortedFrequencyBands, signalPropagationGraph);
            }
        }

        /**
         * Gets the axes in the reference frame of this signal scatterer relative to which the incident vector must be created.
         * These axes will be used to create the reflected vector that must be passed to {@link #getSignalTransmissionEvaluator getSignalTransmissionEvaluator}.
         */
        @Override
        public final Axes getSignalTransmissionAxes() {
            PropertyInvalidException.validateNonNull(getOwner(), "Owner", Localization.getPointScattererExtensionHasNoOwner());
            return ServiceHelper.getService(new TypeLiteral<IOrientationAxesService>() {}, getOwner()).getOrientationAxes();
        }

        
        private static final class Evaluator
            extends SignalEvaluator {

            public Evaluator(@Nonnull EvaluatorGroup evaluatorGroup, @Nonnull SignalEvaluator inputSignalEvaluator, @Nonnull VectorEvaluator incidentVectorEvaluator, @Nonnull VectorEvaluator reflectedVectorEvaluator, @Nonnull SignalIdentifier identifier, double minimumFrequency, double maximumFrequency, @Nonnull ArrayList<PointScattererFrequencyBand> frequencyBands) {
                super(evaluatorGroup);
                if (null == inputSignalEvaluator) throw new ArgumentNullException("inputSignalEvaluator");
                if (null == incidentVectorEvaluator) throw new ArgumentNullException("incidentVectorEvaluator");
                if (null == reflectedVectorEvaluator) throw new ArgumentNullException("reflectedVectorEvaluator");
                if (null == identifier) throw new ArgumentNullException("identifier");
                if (null == frequencyBands) throw new ArgumentNullException("frequencyBands");
                
                CopyContext copyContext = new CopyContext();
                m_inputSignalEvaluator = inputSignalEvaluator;
                m_incidentVectorEvaluator = incidentVectorEvaluator;
                m_reflectedVectorEvaluator = reflectedVectorEvaluator;
                // The evaluator holds its own copy of the identifier.
                m_identifier = (SignalIdentifier)identifier.clone(copyContext);
                m_minimumFrequency = minimumFrequency;
                m_maximumFrequency = maximumFrequency;
                // The band list is kept by reference and is only read during evaluation.
                m_frequencyBands = frequencyBands;
            }

            // Copy constructor
            private Evaluator(@Nonnull Evaluator evaluatorToCopy, @Nonnull CopyContext copyContext)
            {
                super(evaluatorToCopy, copyContext);
                
                m_inputSignalEvaluator = evaluatorToCopy.m_inputSignalEvaluator;
                m_incidentVectorEvaluator = evaluatorToCopy.m_incidentVectorEvaluator;
                m_reflectedVectorEvaluator = evaluatorToCopy.m_reflectedVectorEvaluator;
                m_identifier = copyContext.updateReference(evaluatorToCopy.m_identifier);
                m_frequencyBands = copyContext.updateReference(evaluatorToCopy.m_frequencyBands);
                m_maximumFrequency = evaluatorToCopy.m_maximumFrequency;
                m_minimumFrequency = evaluatorToCopy.m_minimumFrequency;
                
                // Child evaluators are mapped through the copy context, so a copied evaluator
                // points at copies wherever the context has made them.
                updateEvaluatorReferences(copyContext);
            }

            public void updateEvaluatorReferences(CopyContext copyContext)
            {
                m_inputSignalEvaluator = copyContext.updateReference(m_inputSignalEvaluator);
                m_incidentVectorEvaluator = copyContext.updateReference(m_incidentVectorEvaluator);
                m_reflectedVectorEvaluator = copyContext.updateReference(m_reflectedVectorEvaluator);
            }

            /**
             * Creates a deep copy of this Evaluator instance.
             * 
             * @param copyContext The {@link CopyContext} responsible for updating references to other objects being copied.
             * @return A deep copy of this {@link Evaluator} instance.
             */
            public Object clone(CopyContext copyContext)
            {
                return new Evaluator(this, copyContext);
            }

            protected void dispose(boolean explicitDisposing)
            {
                // Only explicit disposal closes the child evaluators, and only once.
                if (!m_isDisposed && explicitDisposing)
                {
                    // mark was disposed so this doesn't happen twice
                    m_isDisposed = true;
                    // Clean up all objects being referenced by this instance.
                    m_inputSignalEvaluator.close();
                    m_incidentVectorEvaluator.close();
                    m_reflectedVectorEvaluator.close();
                }
            }

            @Override
            public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection results)
            {
                return EvaluatorHelper.getAvailabilityIntervals(results, m_inputSignalEvaluator, m_incidentVectorEvaluator, m_reflectedVectorEvaluator);
            }

            @Override
            public boolean isAvailable(@Nonnull JulianDate time)
            {
                // Available only when the input signal and both direction evaluators are
                // available.
                return EvaluatorHelper.allEvaluatorsAreAvailable(time, m_inputSignalEvaluator, m_incidentVectorEvaluator, m_reflectedVectorEvaluator);
            }

            @Override
            public boolean getIsTimeVarying() {
                return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_inputSignalEvaluator, m_incidentVectorEvaluator, m_reflectedVectorEvaluator);
            }

            @Override
            public boolean getIsThreadSafe() {
                // evaluate only reads fields, so thread safety rests on the three child
                // evaluators.
                return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_inputSignalEvaluator, m_incidentVectorEvaluator, m_reflectedVectorEvaluator);
            }


            /**
             * Applies the scattering coefficient of the matching frequency band to the incoming signal.
             * The signal data of that band is returned in the first element of {@code scatteringDataOut}.
             */
            private static Signal applyScatteringCoefficient(List<PointScattererFrequencyBand> frequencyBands,
                double minimumFrequency, double maximumFrequency, @Nonnull UnitCartesian incidentVector, @Nonnull UnitCartesian reflectedVector,
                Signal incidentSignal, @Nonnull Iterable<Object>[] scatteringDataOut)
            {
                // Cleared first so that any return without a chosen band leaves null scattering
                // data for the caller to record.
                scatteringDataOut[0] = null;
                
                // The accepted range is half-open. It starts at the minimum by exact comparison,
                // with no tolerance, and stays strictly below the maximum; a frequency that
                // equalFrequency treats as the maximum is also rejected. A signal at the maximum
                // therefore passes through unscattered.
                boolean withinFrequencyRange = !(incidentSignal.getFrequency() < minimumFrequency);
                withinFrequencyRange = withinFrequencyRange && !(incidentSignal.getFrequency() > maximumFrequency) && !CommunicationUtilities.equalFrequency(incidentSignal.getFrequency(), maximumFrequency);

                if (!withinFrequencyRange) // This signal is outside the frequency range of the bands.
                {
                    // Out-of-range signals come back unchanged, but modifySignal still records a
                    // scattering entry for them, with null signal data.
                    return incidentSignal;
                }
                else
                {

                    // This is not the most performant algorithm for finding the correct frequency band for the incidentSignal.
                    // However, it handles the case where the incidentSignal falls on a true band boundary. In which case,
                    // in order to get the correct PointScattererFrequencyBand, we must iterate from lowest to highest.
                    PointScattererFrequencyBand signalScatteringBand = null;
                    if (frequencyBands.size() > 1)
                    {
                        // Bands are sorted ascending by lower frequency. Each band covers its
                        // lower frequency up to the next band's lower frequency, and the last band
                        // runs up to the maximum frequency. Example with bands at 1, 2 and 3 GHz:
                        // 2.5 GHz stops at index 2 and takes band 1; exactly 2 GHz matches index 1
                        // by equality and takes band 1; 3.5 GHz reaches the last index and takes
                        // band 2.
                        for (int bandIndex = 1; bandIndex < frequencyBands.size(); ++bandIndex)
                        {
                            // Below the next band's lower bound means the signal belongs to the
                            // previous band. The first band starts at the minimum frequency, and
                            // out-of-range signals have already returned, so index 0 is a valid
                            // fallback.
                            if (incidentSignal.getFrequency() < frequencyBands.get(bandIndex).getLowerFrequency())
                            {
                                signalScatteringBand = frequencyBands.get(bandIndex - 1); // Go back to get the lower of two bands.
                                break;
                            }
                            else if (CommunicationUtilities.equalFrequency(incidentSignal.getFrequency(), frequencyBands.get(bandIndex).getLowerFrequency()) ||
                                (bandIndex == frequencyBands.size() - 1))
                            {
                                // A frequency that equalFrequency treats as a lower bound goes to
                                // the band starting there. At the last index any frequency at or
                                // above its lower bound takes that band, so with two or more bands
                                // the loop always picks one.
                                signalScatteringBand = frequencyBands.get(bandIndex); // Return the "higher" since it's a lower bound.
                                break;
                            }
                        }
                    }
                    else
                    {
                        // A single band covers the whole accepted range. An empty list would throw
                        // here, but getSignalTransmissionEvaluator rejects an empty collection
                        // before any evaluator is built.
                        signalScatteringBand = frequencyBands.get(0);
                    }

                    if (null != signalScatteringBand)
                    {
                        Signal scatteredSignal = signalScatteringBand.getScatteringCoefficient().applyScatteringCoefficient(incidentVector, reflectedVector, incidentSignal);
                        scatteringDataOut[0] = signalScatteringBand.getSignalData();
                        return scatteredSignal;
                    }
                    else
                    {
                        return incidentSignal;
                    }
                }
            }

            @Override
            public SignalCollection evaluate(@Nonnull final JulianDate time)
            {
                SignalCollection inputSignal = m_inputSignalEvaluator.evaluate(time);

                // Both directions are evaluated and normalized once per time, then shared by every
                // signal in the input collection.
                final UnitCartesian incidentVector = m_incidentVectorEvaluator.evaluate(time).normalize();
                final UnitCartesian reflectedVector = m_reflectedVectorEvaluator.evaluate(time).normalize();

                // Every signal in the input collection goes through modifySignal, including
                // signals outside the frequency range.
                return inputSignal.modifySignalsWithoutRemoval(new SignalModificationMethod()
                {
                    @Override
                    public Signal invoke(Signal inputSignal)
                    {
                        return modifySignal(time, inputSignal, incidentVector, reflectedVector);
                    }
                });
            }

            @Nonnull private final Signal modifySignal(@Nonnull JulianDate time, Signal inputSignal, @Nonnull UnitCartesian incidentVector, @Nonnull UnitCartesian reflectedVector)
            {
                // Modify signal with scattering coefficients
                final Iterable<Object>[] scatteringSignalData = new Iterable[]{null};
                Signal modifiedSignal = applyScatteringCoefficient(m_frequencyBands, m_minimumFrequency, m_maximumFrequency, incidentVector, reflectedVector, inputSignal, scatteringSignalData);

                // Record scattering event with in signal.
                PointScattererInformationCollection scatterCollection;

                CopyContext copyContext = new CopyContext();

                // A signal that has already passed other scatterers carries an information
                // collection. That collection is removed and a clone of it is extended, so the
                // incoming signal's collection is not modified. The result carries one collection
                // holding the events in scattering order.
                PointScattererInformationCollection existingCollection = modifiedSignal.getDataByType(new TypeLiteral<PointScattererInformationCollection>(){});

                if (existingCollection != null)
                {
                    modifiedSignal = modifiedSignal.removeData(new TypeLiteral<PointScattererInformationCollection>(){});
                    scatterCollection = (PointScattererInformationCollection)existingCollection.clone(copyContext);
                }
                else
                {
                    scatterCollection = new PointScattererInformationCollection();
                }

                // Each entry gets its own clone of the identifier. The copy context is shared with
                // the collection clone above.
                scatterCollection.add(new PointScattererInformation(time, (SignalIdentifier)m_identifier.clone(copyContext), scatteringSignalData[0]));

                return modifiedSignal.addData(scatterCollection);
            }
            
            @Nonnull private SignalEvaluator m_inputSignalEvaluator;
            @Nonnull private VectorEvaluator m_incidentVectorEvaluator;
            @Nonnull private VectorEvaluator m_reflectedVectorEvaluator;
            @Nonnull private SignalIdentifier m_identifier;
            private double m_minimumFrequency;
            private double m_maximumFrequency;
            @Nonnull private ArrayList<PointScattererFrequencyBand> m_frequencyBands;

            private boolean m_isDisposed;
        }

}
