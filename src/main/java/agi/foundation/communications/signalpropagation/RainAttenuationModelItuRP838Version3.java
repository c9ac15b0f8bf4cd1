/*
 * Computes how much rain weakens the signals on a transmitter-to-receiver link and scales each
 * signal's strength by that loss. The model holds a rain-rate source and a link subdivider. Each
 * is either supplied by the user or a built-in default, and the two defaults share one definition
 * holding rain rate and rain height. getSignalPropagator checks that both are configured and
 * builds a Propagator from geometry evaluators in Earth's fixed frame. At each receive time the
 * Propagator finds the grazing point and gets segment distances along the ray from the subdivider.
 * It samples the rain rate at each segment midpoint, turns it into decibels per meter with
 * computeAttenuation, and sums these over the segment lengths into one gain per signal.
 */
package agi.foundation.communications.signalpropagation;

import agi.foundation.EvaluatorGroup;
import agi.foundation.IEvaluator;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TypeLiteral;
import agi.foundation.access.ILinkService;
import agi.foundation.access.LinkHelper;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.CentralBody;
import agi.foundation.celestial.EarthCentralBody;
import agi.foundation.communications.CommunicationAnalysis;
import agi.foundation.communications.CommunicationUtilities;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalModificationMethod;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.coordinates.UnitQuaternion;
import agi.foundation.geometry.AxesEvaluator;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.ILocationPointService;
import agi.foundation.geometry.IOrientationAxesService;
import agi.foundation.geometry.LinkDelayEvaluator;
import agi.foundation.geometry.LinkSubdivision;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.ScalarDependentOnServiceProvider;
import agi.foundation.geometry.ScalarEvaluator;
import agi.foundation.geometry.VectorEvaluator;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.IIsTimeVarying;
import agi.foundation.infrastructure.IParameterizedEvaluator1;
import agi.foundation.infrastructure.IThreadAware;
import agi.foundation.infrastructure.ParameterizedEvaluator1;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.internal.MathUtilities;
import agi.foundation.time.Duration;
import agi.foundation.time.IAvailability;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Represents a rain attenuation model that implements the ITU-R P.838-3 rain attenuation model. */
public class RainAttenuationModelItuRP838Version3 extends SignalPropagationModel
{
    // Coefficients for k, horizontal polarization.
    private static final double[] kHa = { -5.3398, -0.35351, -0.23789, -0.94158 };
    private static final double[] kHb = { -0.10008, 1.26970, 0.86036, 0.64552 };
    private static final double[] kHc = { 1.13098, 0.45400, 0.15354, 0.16817 };
    /**
     * kHmk and kHck are the slope and constant of the straight-line term added to the four-term
     * Gaussian sum over the base-10 log of frequency. Together they give the base-10 log of the
     * horizontal k, which computeAttenuation then raises ten to. The a, b and c arrays are read
     * index by index up to a fixed bound of 4, so each must keep exactly four entries.
     */
    private static final double kHmk = -0.18961;
    private static final double kHck = 0.71147;

    // Coefficients for k, vertical polarization.
    private static final double[] kVa = { -3.80595, -3.44965, -0.39902, 0.50167 };
    private static final double[] kVb = { 0.56934, -0.22911, 0.73042, 1.07319 };
    private static final double[] kVc = { 0.81061, 0.51059, 0.11899, 0.27195 };
    /**
     * Vertical counterparts of kHmk and kHck, combined in the same way with the kVa, kVb and kVc
     * sum to give the base-10 log of the vertical k.
     */
    private static final double kVmk = -0.16398;
    private static final double kVck = 0.63297;

    // Coefficients for alpha, horizontal polarization.
    private static final double[] alphaHa = { -0.14318, 0.29591, 0.32177, -5.37610, 16.1721 };
    private static final double[] alphaHb = { 1.82442, 0.77564, 0.63773, -0.96230, -3.29980 };
    private static final double[] alphaHc = { -0.55187, 0.19822, 0.13164, 1.47828, 3.43990 };
    /**
     * Unlike the k terms, the alpha sum plus this slope and constant is used directly as the
     * exponent, not as a logarithm. The alpha arrays hold five entries each to match the loop
     * bound of 5 in computeAttenuation. Shortening an array without changing that bound would
     * throw ArrayIndexOutOfBoundsException, and lengthening one would silently drop terms.
     */
    private static final double alphaHma = 0.67849;
    private static final double alphaHca = -1.95537;

    // Coefficients for alpha, vertical polarization.
    private static final double[] alphaVa = { -0.07771, 0.56727, -0.20238, -48.29910, 48.58330 };
    private static final double[] alphaVb = { 2.33840, 0.95545, 1.14520, 0.791669, 0.791459 };
    private static final double[] alphaVc = { -0.76284, 0.54039, 0.26809, 0.116226, 0.116479 };
    /**
     * Vertical counterparts of alphaHma and alphaHca, added to the five-term vertical alpha sum.
     */
    private static final double alphaVma = -0.053739;
    private static final double alphaVca = 0.83433;

    // Table of validity limits.
    private static final double MinimumAltitudeValue = 0.0; // m
    /**
     * Each rain height read from the rain-height scalar must lie in the closed range from zero up
     * to this value. validateRainHeightValue throws for anything outside that range rather than
     * clamping it.
     */
    private static final double MaximumAltitudeValue = 20000.0; // m
    private static final double MinimumRainRate = 0.0;
    /**
     * Upper bound that validateRainRateValue checks for every sampled rain rate. In millimetres
     * per hour it works out to 6.944e-05 × 1000 × 3600, about 250. Negative rates fail the check
     * as well, while exactly zero and exactly this maximum both pass.
     */
    private static final double MaximumRainRate = 6.944e-05; // m/sec

    /**
     * One definition object holds the rain rate and rain height for both built-in helpers.
     * DefaultAtmosphericModel and DefaultLinkSubdivision are constructed with this same instance,
     * so setting either value through this class reaches both helpers. It is assigned only in the
     * constructors and is never null.
     */
    @Nonnull
    private DefaultDefinition m_defaultDefinition;

    /**
     * Holds one of three things: null, a DefaultLinkSubdivision created by setRainHeight, or any
     * other subdivision set through setCustomLinkSubdivision. Which of these it holds decides
     * whether the rain height accessors work or throw.
     */
    private LinkSubdivision m_linkSubdivision;
    /**
     * Has the same three possible states as m_linkSubdivision: null, a DefaultAtmosphericModel
     * created by setRainRate, or a custom model. The rain rate accessors throw while a custom
     * model is present.
     */
    private ItuRP838AtmosphericModel m_customAtmosphericModel;
    /**
     * Tilt angle in radians that is copied into each Propagator when it is built. The Propagator
     * hands it to CommunicationUtilities.computeTauAngle as that method's fallback.
     */
    private double m_defaultTauAngle;

    /** Creates a new {@link RainAttenuationModelItuRP838Version3} instance with default values. */
    public RainAttenuationModelItuRP838Version3()
    {
        // Both helper slots start empty and the shared definition has no rain values.
        // getSignalPropagator therefore fails until rain settings or custom helpers are supplied.
        m_defaultDefinition = new DefaultDefinition();
        m_defaultTauAngle = CommunicationUtilities.FortyFiveDegreesInRadians;
    }

    /**
     * The default definition goes through cloneIfNotMapped, while custom helpers are only remapped
     * with updateReference. The built-in helpers are cloned and then re-pointed with setDefinition
     * at this copy's definition. This keeps both helpers tied to one definition object and to this
     * copy's own rain settings. Without the re-pointing, a cloned helper could still refer to the
     * source's definition.
     */
    protected RainAttenuationModelItuRP838Version3(@Nonnull RainAttenuationModelItuRP838Version3 rain, @Nonnull CopyContext copyContext)
    {
        super(rain, copyContext);

        m_defaultDefinition = copyContext.cloneIfNotMapped(rain.m_defaultDefinition);
        m_defaultTauAngle = rain.m_defaultTauAngle;

        if (rain.m_customAtmosphericModel instanceof DefaultAtmosphericModel)
        {
            m_customAtmosphericModel = copyContext.cloneIfNotMapped(rain.m_customAtmosphericModel);
            ((DefaultAtmosphericModel)m_customAtmosphericModel).setDefinition(m_defaultDefinition);
        }
        else
            m_customAtmosphericModel = copyContext.updateReference(rain.m_customAtmosphericModel);

        if (rain.m_linkSubdivision instanceof DefaultLinkSubdivision)
        {
            m_linkSubdivision = copyContext.cloneIfNotMapped(rain.m_linkSubdivision);
            ((DefaultLinkSubdivision)m_linkSubdivision).setDefinition(m_defaultDefinition);
        }
        else
            m_linkSubdivision = copyContext.updateReference(rain.m_linkSubdivision);
    }

    @Override
    public Object clone(CopyContext copyContext)
    {
        return new RainAttenuationModelItuRP838Version3(this, copyContext);
    }

    @Override
    protected final boolean checkForSameDefinition(SignalPropagationModel other)
    {
        // Compares the two helper slots and the tilt angle, then defers to the overload that takes
        // this class, which subclasses can override. Rain values are compared only through the
        // helpers, because each default helper compares the shared definition it holds.
        RainAttenuationModelItuRP838Version3 otherConcrete = other instanceof RainAttenuationModelItuRP838Version3 ? (RainAttenuationModelItuRP838Version3)other : null;
        return otherConcrete != null
            && areSameDefinition(m_customAtmosphericModel, otherConcrete.m_customAtmosphericModel)
            && areSameDefinition(m_linkSubdivision, otherConcrete.m_linkSubdivision)
            && areSameDefinition(m_defaultTauAngle, otherConcrete.m_defaultTauAngle)
            && checkForSameDefinition(otherConcrete);
    }

    protected boolean checkForSameDefinition(RainAttenuationModelItuRP838Version3 otherConcrete)
    {
        // Requires the other object's runtime class to be exactly this class, so a plain instance
        // never matches a subclass instance. A subclass that adds state has to override this
        // overload to compare that state.
        return otherConcrete != null && otherConcrete.getClass() == RainAttenuationModelItuRP838Version3.class;
    }

    @Override
    protected int computeCurrentDefinitionHashCode()
    {
        // Hashes the two helpers and the tilt angle on top of a fixed seed and the base class
        // hash. Any field added to the definition comparison should be added here as well, so that
        // objects with equal definitions keep equal hashes.
        return HashCode.combine(
            
            836253674,
            super.computeCurrentDefinitionHashCode(),
            getDefinitionHashCode(m_customAtmosphericModel),
            getDefinitionHashCode(m_linkSubdivision),
            getDefinitionHashCode(m_defaultTauAngle));
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator)
    {
        // Reports both helper slots to the enumerator. The default definition is reached through
        // the default helpers, which enumerate it themselves.
        super.enumerateDependencies(enumerator);
        enumerator.enumerate(m_customAtmosphericModel);
        enumerator.enumerate(m_linkSubdivision);
    }

    /** Get the central body being propagated around. */
    @Nonnull
    public final CentralBody getCentralBody()
    {
        // Looks up Earth from the current CentralBodiesFacet on every call instead of storing it,
        // so the result follows whichever facet context is active when the propagator is built.
        return CentralBodiesFacet.getFromContext().getEarth();
    }

    /**
     * Gets or sets an object used to subdivide the link between the transmitter and receiver instead of the default
     * subdivision based on {@link #getRainHeight()}.
     */
    public final LinkSubdivision getCustomLinkSubdivision()
    {
        return m_linkSubdivision;
    }

    public final void setCustomLinkSubdivision(LinkSubdivision value)
    {
        // Setting a custom subdivision makes getRainHeight and setRainHeight throw
        // IllegalStateException from then on. Setting null returns the slot to its unset state,
        // after which setRainHeight can create a default subdivision again.
        throwIfFrozen();
        m_linkSubdivision = value;
    }

    /**
     * Gets or sets an optional rain height in meters.
     * If this property is {@code null} then the value provided by {@link #getCustomLinkSubdivision()} is used.
     */
    public final ScalarDependentOnServiceProvider getRainHeight()
    {
        // Returns null when no subdivision is configured. When a custom subdivision is set,
        // getDefaultLinkSubdivision throws instead of this getter returning null.
        return getDefaultLinkSubdivision() == null
                   ? null
                   : m_defaultDefinition.getRainHeight();
    }

    public final void setRainHeight(ScalarDependentOnServiceProvider value)
    {
        // The default subdivision is created on first use and bound to the shared definition;
        // later calls only update the value. The default atmospheric model also reads this height,
        // but that model is created only by setRainRate.
        throwIfFrozen();

        if (getDefaultLinkSubdivision() == null)
            m_linkSubdivision = new DefaultLinkSubdivision(m_defaultDefinition);

        m_defaultDefinition.setRainHeight(value);
    }

    @Nullable
    private DefaultLinkSubdivision getDefaultLinkSubdivision()
    {
        // Handles three states: null returns null, a default subdivision is returned as is, and
        // any other subdivision type raises IllegalStateException. This stops a custom subdivision
        // from being combined with a rain height.
        if (m_linkSubdivision == null)
            return null;
        DefaultLinkSubdivision cast = m_linkSubdivision instanceof DefaultLinkSubdivision ? ((DefaultLinkSubdivision)m_linkSubdivision) : null;
        if (cast == null)
            throw new IllegalStateException(Localization.getNotSupportedWithCustomLinkSubdivision());
        return cast;
    }

    /**
     * Gets or sets an object used to compute a rain rate in meters/second for a given altitude and position on the ellipsoid instead of
     * {@link #getRainRate()} and {@link #getRainHeight()}.
     */
    public final ItuRP838AtmosphericModel getCustomAtmosphericModel()
    {
        return m_customAtmosphericModel;
    }

    public final void setCustomAtmosphericModel(ItuRP838AtmosphericModel value)
    {
        throwIfFrozen();
        // As with setCustomLinkSubdivision, a non-null custom model disables the rain rate
        // accessors. Setting null lets setRainRate create a default model again.
        m_customAtmosphericModel = value;
    }

    /**
     * Gets or sets an optional rain rate in meters/second.
     * If this property is {@code null} then the value provided by {@link #getCustomAtmosphericModel()} is used.
     */
    public final ScalarDependentOnServiceProvider getRainRate()
    {
        // Follows the same pattern as getRainHeight: null when unset, and an exception when a
        // custom model is present.
        return getDefaultAtmosphericModel() == null
                   ? null
                   : m_defaultDefinition.getRainRate();
    }

    public final void setRainRate(ScalarDependentOnServiceProvider value)
    {
        throwIfFrozen();

        // The default model created here needs both rain rate and rain height in the shared
        // definition, and its getEvaluator validates both. Setting only the rain rate therefore
        // fails later, when the propagator is built.
        if (getDefaultAtmosphericModel() == null)
            m_customAtmosphericModel = new DefaultAtmosphericModel(m_defaultDefinition);

        m_defaultDefinition.setRainRate(value);
    }

    @Nullable
    private DefaultAtmosphericModel getDefaultAtmosphericModel()
    {
        if (m_customAtmosphericModel == null)
            return null;

        DefaultAtmosphericModel cast = m_customAtmosphericModel instanceof DefaultAtmosphericModel ? ((DefaultAtmosphericModel)m_customAtmosphericModel) : null;
        if (cast == null)
            throw new IllegalStateException(Localization.getNotSupportedWithCustomAtmosphericModel());
        return cast;
    }

    /**
     * Gets or sets the default polarization tilt angle in radians measured from signal Phi angle.
     * The default angle is 45 Degrees.
     * It is used if the signal does not provide a valid tilt angle.
     */
    public final double getDefaultTauAngle()
    {
        return m_defaultTauAngle;
    }

    public final void setDefaultTauAngle(double value)
    {
        throwIfFrozen();
        // No range check is made here. The value is copied into each Propagator at construction,
        // so a change affects only propagators built afterwards.
        m_defaultTauAngle = value;
    }

    /**
     * Creates and returns an object responsible for performing the signal propagation algorithm for the signal propagation model.
     *
     * @param group {@link EvaluatorGroup} grouping that owns and provides any evaluator values required by the returned provider.
     * @param link {@link IServiceProvider} whose {@code ILinkService} defines the signal transfer between the transmitter and receiver.
     */
    @Override
    public SignalPropagator getSignalPropagator(EvaluatorGroup group, IServiceProvider link)
    {
        // Argument and configuration checks run here, before the group is asked for an evaluator,
        // so a missing rain source or subdivision is reported to the caller directly. Each message
        // names both the custom property and the simple property, and setting either one satisfies
        // the requirement.
        if (group == null)
            throw new ArgumentNullException("group");
        if (link == null)
            throw new ArgumentNullException("link");

        if (m_customAtmosphericModel == null)
            throw new IllegalStateException(Localization.oneOfTwoPropertiesMustBeConfigured("CustomAtmosphericModel", "RainRate"));
        if (m_linkSubdivision == null)
            throw new IllegalStateException(Localization.oneOfTwoPropertiesMustBeConfigured("CustomLinkSubdivision", "RainHeight"));

        // The group builds the propagator through this callback. Its identity is this model
        // together with the method name and parameter types, and the actual construction happens
        // in createSignalPropagator.
        return group.createEvaluator(new EvaluatorGroup.Callback1<SignalPropagator, IServiceProvider>(this, "createSignalPropagator", new Class[] { EvaluatorGroup.class, IServiceProvider.class }) //$NON-NLS-1$
        {
            @Override
            public SignalPropagator invoke(EvaluatorGroup g, IServiceProvider l) { return createSignalPropagator(g, l); }
        }, link);
    }

    @Nonnull
    private SignalPropagator createSignalPropagator(@Nonnull EvaluatorGroup group, @Nonnull IServiceProvider link)
    {
        // Every position, displacement and rotation below is observed in Earth's fixed frame. The
        // propagator relies on this when it converts midpoints to cartographic positions on
        // Earth's shape.
        ILinkService linkService = LinkHelper.getLinkService(link);

        ReferenceFrame centralBodyFixedFrame = getCentralBody().getFixedFrame();
        Point transmitterPoint = ServiceHelper.getService(new TypeLiteral<ILocationPointService>() {}, linkService.getTransmitter()).getLocationPoint();
        Point receiverPoint = ServiceHelper.getService(new TypeLiteral<ILocationPointService>() {}, linkService.getReceiver()).getLocationPoint();

        // Rotation from the transmitter's orientation axes to Earth-fixed axes. The propagator
        // evaluates it at transmit time to work out each signal's polarization tilt.
        AxesEvaluator transmitterBodyToCentralBodyFixedEval =
            GeometryTransformer.getAxesTransformation(ServiceHelper.getService(new TypeLiteral<IOrientationAxesService>() {}, linkService.getTransmitter()).getOrientationAxes(),
                                                      centralBodyFixedFrame.getAxes(), group);

        PointEvaluator transmitterPointEval = GeometryTransformer.observePoint(transmitterPoint, centralBodyFixedFrame, group);
        VectorEvaluator receiverDisplacementRelativeToTransmitterEval = GeometryTransformer.observeVector(linkService.getReceiverDisplacementRelativeToTransmitter(),
                                                                                                          centralBodyFixedFrame.getAxes(), group);
        PointEvaluator receiverPointEval = GeometryTransformer.observePoint(receiverPoint, centralBodyFixedFrame, group);
        VectorEvaluator transmitterDisplacementRelativeToReceiverEval = GeometryTransformer.observeVector(linkService.getTransmitterDisplacementRelativeToReceiver(),
                                                                                                           centralBodyFixedFrame.getAxes(), group);
        // Gives the offset from receive time to transmission time; Propagator.propagate adds it to
        // the receive time. The default subdivision instead uses the reception-time evaluator,
        // because it is driven by transmit time.
        LinkDelayEvaluator linkDelayEval = linkService.getOffsetToTransmissionTimeEvaluator(group);

        // Both helper evaluators are built in the same group as the geometry evaluators. The
        // propagator closes them together with the geometry evaluators when it is disposed.
        IParameterizedEvaluator1<Cartographic, Double> atmosphericModelEval = m_customAtmosphericModel.getEvaluator(group, link);
        agi.foundation.Evaluator<List<Double>> linkSubdivisionEval = m_linkSubdivision.getLinkSubdivisionEvaluator(group, link);

        // Grazing heights and the cartographic positions of segment midpoints are both measured
        // against the shape passed here.
        return new Propagator(group, getCentralBody().getShape(), transmitterPointEval, receiverDisplacementRelativeToTransmitterEval,
                              transmitterBodyToCentralBodyFixedEval, receiverPointEval, transmitterDisplacementRelativeToReceiverEval,
                              linkDelayEval, atmosphericModelEval, linkSubdivisionEval, m_defaultTauAngle);
    }

    private static void validateRainRateValue(double value)
    {
        // Closed range, so zero and the maximum both pass. The exception names the RainRate
        // property and reports the maximum.
        if (value < MinimumRainRate || value > MaximumRainRate)
            throw new PropertyInvalidException("RainRate", Localization.rainRateOutOfRange(MaximumRainRate)); //$NON-NLS-1$
    }

    private static void validateRainHeightValue(double value)
    {
        // Closed range from zero to MaximumAltitudeValue. The exception names RainHeight and
        // reports the maximum.
        if (value < MinimumAltitudeValue || value > MaximumAltitudeValue)
            throw new PropertyInvalidException("RainHeight", Localization.rainHeightOutOfRange(MaximumAltitudeValue)); //$NON-NLS-1$
    }

    /**
     * Computes the specific attenuation in dB/m based on the parameters given.
     * @param frequencyInGigahertz The frequency in gigahertz.
     * @param rainRate The rain rate in mm/h.
     * @param elevationAngle The elevation angle in radians.
     * @param tau The tilt angle of linear polarization states relative to the local horizontal in radians.
     * @return the computed specific attenuation in dB/m.
     */
    @Internal
    @Deprecated
    public static double computeAttenuation(double frequencyInGigahertz, double rainRate, double elevationAngle, double tau)
    {
        // Polarization mixing uses the squared cosine of the elevation angle and the cosine of
        // twice the tilt. For elevation 0 and tilt 0, ct = 1 and c2t = 1, so k reduces to the
        // horizontal value and alpha to alphaH. For a tilt of 45 degrees, c2t = 0, so k is the
        // plain average of the two whatever the elevation.
        final double ct = MathUtilities.square(Math.cos(elevationAngle));
        final double c2t = Math.cos(2.0 * tau);

        // Every coefficient term is a function of the base-10 log of frequency in gigahertz, so
        // the frequency must be positive. At 10 GHz, logFrequency is 1.
        double logFrequency = Math.log10(frequencyInGigahertz);

        double kHLogSum = 0.0;
        double kVLogSum = 0.0;
        // Both polarizations share one loop because their tables have the same length of four.
        for (int i = 0; i < 4; ++i)
        {
            kHLogSum = kHLogSum + computeSummationExpression(logFrequency, kHa[i], kHb[i], kHc[i]);
            kVLogSum = kVLogSum + computeSummationExpression(logFrequency, kVa[i], kVb[i], kVc[i]);
        }

        // kh and kv are still base-10 logarithms at this point. They become the coefficients only
        // after the powers of ten below.
        double kh = kHLogSum + (kHmk * logFrequency + kHck);
        double kv = kVLogSum + (kVmk * logFrequency + kVck);

        double alphaHLogSum = 0.0;
        double alphaVLogSum = 0.0;
        for (int i = 0; i < 5; ++i)
        {
            alphaHLogSum = alphaHLogSum + computeSummationExpression(logFrequency, alphaHa[i], alphaHb[i], alphaHc[i]);
            alphaVLogSum = alphaVLogSum + computeSummationExpression(logFrequency, alphaVa[i], alphaVb[i], alphaVc[i]);
        }

        // alphaH and alphaV are the exponents themselves, not logarithms, so they are not raised
        // to a power.
        double alphaH = alphaHLogSum + (alphaHma * logFrequency + alphaHca);
        double alphaV = alphaVLogSum + (alphaVma * logFrequency + alphaVca);

        // Combine the polarizations and compute the attenuation in dB/m
        double ah = Math.pow(10.0, kh);
        // The k mix is linear in the two coefficients. The alpha mix weights each exponent by its
        // coefficient and divides by 2k, so the result stays a weighted average of alphaH and
        // alphaV.
        double av = Math.pow(10.0, kv);
        final double k = (ah + av + (ah - av) * ct * c2t) / 2.0;
        final double alpha = (ah * alphaH + av * alphaV + (ah * alphaH - av * alphaV) * ct * c2t) / (2.0 * k);

        // k times the rain rate in millimetres per hour, raised to alpha, is the per-kilometre
        // value of the ITU power law. Dividing by 1000 gives decibels per meter, which propagate
        // multiplies by a segment length in meters.
        return k * Math.pow(rainRate, alpha) / 1000.0;
    }

    private static double computeSummationExpression(double logFrequency, double a, double b, double c)
    {
        // One Gaussian bump of height a, centred at b with width c, on the log-frequency axis.
        // When logFrequency equals b the term is exactly a, and one width away it falls to a times
        // e^-1.
        return a * Math.exp(-MathUtilities.square((logFrequency - b) / c));
    }

    /**
     * Built-in rain-rate source used when the model is configured with only rain rate and rain
     * height. For any position at or below the rain height it returns the rain rate, and above it
     * returns zero. Both values are read from the shared definition.
     */
    private static final class DefaultAtmosphericModel extends ItuRP838AtmosphericModel
    {
        @Nonnull
        private DefaultDefinition m_definition;

        /**
         * The definition is held by reference, so later changes to the outer model's rain values
         * are seen here.
         */
        public DefaultAtmosphericModel(@Nonnull DefaultDefinition definition)
        {
            m_definition = definition;
        }

        private DefaultAtmosphericModel(@Nonnull DefaultAtmosphericModel model, @Nonnull CopyContext context)
        {
            super(model, context);
            // The outer model's copy constructor calls setDefinition right after cloning. The copy
            // therefore ends up on the copied model's definition whatever updateReference returns
            // here.
            m_definition = context.updateReference(model.m_definition);
        }

        @Override
        public Object clone(CopyContext context)
        {
            return new DefaultAtmosphericModel(this, context);
        }

        @Override
        protected boolean checkForSameDefinition(ItuRP838AtmosphericModel other)
        {
            // Two default models match when their definitions match, so equality follows the rain
            // values rather than object identity.
            DefaultAtmosphericModel concreteOther = other instanceof DefaultAtmosphericModel ? (DefaultAtmosphericModel)other : null;
            return concreteOther != null
                && areSameDefinition(m_definition, concreteOther.m_definition);
        }

        @Override
        protected int computeCurrentDefinitionHashCode()
        {
            return HashCode.combine(
                
                836253679,
                super.computeCurrentDefinitionHashCode(),
                getDefinitionHashCode(m_definition));
        }

        @Override
        public void enumerateDependencies(DependencyEnumerator enumerator)
        {
            super.enumerateDependencies(enumerator);
            enumerator.enumerate(m_definition);
        }

        @Nonnull
        public final DefaultDefinition getDefinition()
        {
            return m_definition;
        }

        public final void setDefinition(@Nonnull DefaultDefinition value)
        {
            throwIfFrozen();
            m_definition = value;

        }

        @Override
        public IParameterizedEvaluator1<Cartographic, Double> getEvaluator(EvaluatorGroup group, IServiceProvider context)
        {
            // Both values are checked for null before the group callback runs. A missing rain rate
            // or rain height therefore surfaces as PropertyInvalidException naming that property.
            getDefinition().validateRainHeight();
            getDefinition().validateRainRate();

            return group.createEvaluator(new EvaluatorGroup.Callback1<IParameterizedEvaluator1<Cartographic, Double>, IServiceProvider>(this, "createEvaluator", //$NON-NLS-1$
                                                                                                                                         new Class[] { EvaluatorGroup.class,
                                                                                                                                                 IServiceProvider.class })
            {
                @Override
                public IParameterizedEvaluator1<Cartographic, Double> invoke(EvaluatorGroup g, IServiceProvider c) { return createEvaluator(g, c); }
            }, context);
        }

        @Nonnull
        private IParameterizedEvaluator1<Cartographic, Double> createEvaluator(@Nonnull EvaluatorGroup group, @Nonnull IServiceProvider context)
        {
            // Both scalars become evaluators of time only. Position enters solely through the
            // altitude comparison in Evaluator.evaluate.
            ScalarEvaluator rainRateEvaluator = getDefinition().getRainRate().getEvaluator(group, context);
            ScalarEvaluator rainHeightEvaluator = getDefinition().getRainHeight().getEvaluator(group, context);
            return new Evaluator(group, rainRateEvaluator, rainHeightEvaluator);
        }

        /**
         * Maps a time and a cartographic position to a rain rate in meters per second, using the
         * rain-rate and rain-height evaluators.
         */
        private static final class Evaluator extends ParameterizedEvaluator1<Cartographic, Double>
        {
            private boolean m_isDisposed;
            @Nonnull
            private ScalarEvaluator m_rainRateEvaluator;
            @Nonnull
            private ScalarEvaluator m_rainHeightEvaluator;

            public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull ScalarEvaluator rainRateEvaluator, @Nonnull ScalarEvaluator rainHeightEvaluator)
            {
                super(group);

                if (rainRateEvaluator == null)
                    throw new ArgumentNullException("rainRateEvaluator");
                if (rainHeightEvaluator == null)
                    throw new ArgumentNullException("rainHeightEvaluator");

                m_rainRateEvaluator = rainRateEvaluator;
                m_rainHeightEvaluator = rainHeightEvaluator;
            }

            private Evaluator(@Nonnull Evaluator evaluator, @Nonnull CopyContext copyContext)
            {
                super(evaluator, copyContext);
                m_rainRateEvaluator = evaluator.m_rainRateEvaluator;
                m_rainHeightEvaluator = evaluator.m_rainHeightEvaluator;
                // References are copied from the source first and then passed through the copy
                // context by updateEvaluatorReferences.
                updateEvaluatorReferences(copyContext);
            }

            public void updateEvaluatorReferences(CopyContext copyContext)
            {
                m_rainRateEvaluator = copyContext.updateReference(m_rainRateEvaluator);
                m_rainHeightEvaluator = copyContext.updateReference(m_rainHeightEvaluator);
            }

            public Object clone(CopyContext copyContext)
            {
                return new Evaluator(this, copyContext);
            }

            protected void dispose(boolean disposing)
            {
                // The flag makes a second dispose a no-op, and nothing is closed when disposing is
                // false.
                if (m_isDisposed || !disposing)
                    return;
                m_isDisposed = true;
                m_rainRateEvaluator.close();
                m_rainHeightEvaluator.close();
            }

            public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intervals)
            {
                // Depends only on the two scalar evaluators; the position given to evaluate plays
                // no part in availability.
                return EvaluatorHelper.getAvailabilityIntervals(intervals, m_rainRateEvaluator, m_rainHeightEvaluator);
            }

            public boolean isAvailable(@Nonnull JulianDate date)
            {
                return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_rainRateEvaluator, m_rainHeightEvaluator);
            }

            public boolean getIsTimeVarying()
            {
                return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_rainRateEvaluator, m_rainHeightEvaluator);
            }

            public boolean getIsThreadSafe()
            {
                return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_rainRateEvaluator, m_rainHeightEvaluator);
            }

            public IEvaluator getCachingWrapper()
            {
                // Returns itself instead of a caching wrapper, so results are not cached at this
                // level.
                return this;
            }

            @Override
            public Double evaluate(@Nonnull JulianDate date, @Nonnull Cartographic position)
            {
                double rainRate = 0.0;
                // With a rain height of 4000 m, a point at 3999 m or exactly 4000 m gets the rain
                // rate and a point at 4500 m gets 0. The rain-rate evaluator is called only at or
                // below the height. The height compared is the cartographic height the caller
                // supplies.
                double altitude = position.getHeight();
                double rainHeight = m_rainHeightEvaluator.evaluate(date);
                if (altitude <= rainHeight)
                {
                    rainRate = m_rainRateEvaluator.evaluate(date);
                }

                return rainRate;
            }
        }
    }

    /**
     * Built-in subdivider used when a rain height is set. It finds where the straight ray from
     * transmitter to receiver crosses a shell at the rain height and returns the entry and exit
     * distances from the transmitter. It returns an empty list when the ray needs no split.
     */
    private static final class DefaultLinkSubdivision extends LinkSubdivision
    {
        @Nonnull
        private DefaultDefinition m_definition;

        public DefaultLinkSubdivision(@Nonnull DefaultDefinition definition)
        {
            m_definition = definition;
        }

        private DefaultLinkSubdivision(@Nonnull DefaultLinkSubdivision subdivision, @Nonnull CopyContext context)
        {
            super(subdivision, context);
            m_definition = context.updateReference(subdivision.m_definition);
        }

        public Object clone(CopyContext copyContext)
        {
            return new DefaultLinkSubdivision(this, copyContext);
        }

        protected boolean checkForSameDefinition(LinkSubdivision other)
        {
            DefaultLinkSubdivision concreteOther = other instanceof DefaultLinkSubdivision ? (DefaultLinkSubdivision)other : null;
            return concreteOther != null
                && areSameDefinition(m_definition, concreteOther.m_definition);
        }

        @Override
        protected int computeCurrentDefinitionHashCode()
        {
            return HashCode.combine(
                
                836253668,
                super.computeCurrentDefinitionHashCode(),
                getDefinitionHashCode(m_definition));
        }

        @Override
        public void enumerateDependencies(DependencyEnumerator enumerator)
        {
            super.enumerateDependencies(enumerator);
            enumerator.enumerate(m_definition);
        }

        @Nonnull
        public final DefaultDefinition getDefinition()
        {
            return m_definition;
        }

        public final void setDefinition(@Nonnull DefaultDefinition value)
        {
            throwIfFrozen();
            m_definition = value;
        }

        @Override
        public agi.foundation.Evaluator<List<Double>> getLinkSubdivisionEvaluator(EvaluatorGroup group, IServiceProvider link)
        {
            // Only the rain height is required here; the subdivision never reads the rain rate.
            getDefinition().validateRainHeight();

            return group.createEvaluator(new EvaluatorGroup.Callback1<agi.foundation.Evaluator<List<Double>>, IServiceProvider>(this, "createEvaluator", //$NON-NLS-1$
                                                                                                                                     new Class[] { EvaluatorGroup.class,
                                                                                                                                             IServiceProvider.class })
            {
                @Override
                public agi.foundation.Evaluator<List<Double>> invoke(EvaluatorGroup g, IServiceProvider l) { return createEvaluator(g, l); }
            }, link);
        }

        @Nonnull
        private agi.foundation.Evaluator<List<Double>> createEvaluator(@Nonnull EvaluatorGroup group, @Nonnull IServiceProvider link)
        {
            // Reads Earth from the facet directly and measures distances from the transmitter in
            // Earth's fixed frame. The link delay used here is the offset to reception time,
            // because this evaluator is driven by transmit time.
            EarthCentralBody centralBody = CentralBodiesFacet.getFromContext().getEarth();
            ILinkService linkService = LinkHelper.getLinkService(link);

            ReferenceFrame centralBodyFixedFrame = centralBody.getFixedFrame();
            Point transmitterPoint = ServiceHelper.getService(new TypeLiteral<ILocationPointService>() {}, linkService.getTransmitter()).getLocationPoint();
            Point receiverPoint = ServiceHelper.getService(new TypeLiteral<ILocationPointService>() {}, linkService.getReceiver()).getLocationPoint();

            PointEvaluator transmitterPointEval = GeometryTransformer.observePoint(transmitterPoint, centralBodyFixedFrame, group);
            VectorEvaluator receiverDisplacementRelativeToTransmitterEval = GeometryTransformer.observeVector(linkService.getReceiverDisplacementRelativeToTransmitter(),
                                                                                                              centralBodyFixedFrame.getAxes(), group);
            PointEvaluator receiverPointEval = GeometryTransformer.observePoint(receiverPoint, centralBodyFixedFrame, group);
            VectorEvaluator transmitterDisplacementRelativeToReceiverEval = GeometryTransformer.observeVector(linkService.getTransmitterDisplacementRelativeToReceiver(),
                                                                                                               centralBodyFixedFrame.getAxes(), group);
            LinkDelayEvaluator linkDelayEval = linkService.getOffsetToReceptionTimeEvaluator(group);

            ScalarEvaluator rainHeightEvaluator = getDefinition().getRainHeight().getEvaluator(group, link);
            return new Evaluator(group, centralBody.getShape(), transmitterPointEval, receiverDisplacementRelativeToTransmitterEval, receiverPointEval,
                                 transmitterDisplacementRelativeToReceiverEval, linkDelayEval, rainHeightEvaluator);
        }

        /**
         * Maps a transmit time to either no distances or two distances, in meters along the ray
         * from the transmitter. The Propagator treats consecutive entries as segment bounds, and
         * an empty list leaves the signals untouched.
         */
        private static final class Evaluator extends agi.foundation.Evaluator<List<Double>>
        {
            @Nonnull
            private Ellipsoid m_centralBodyShape;
            private boolean m_isDisposed;
            @Nonnull
            private PointEvaluator m_transmitterPointEvaluator;
            @Nonnull
            private VectorEvaluator m_receiverDisplacementRelativeToTransmitterEvaluator;
            @Nonnull
            private PointEvaluator m_receiverPointEvaluator;
            @Nonnull
            private VectorEvaluator m_transmitterDisplacementRelativeToReceiverEvaluator;
            @Nonnull
            private LinkDelayEvaluator m_linkDelayEvaluator;
            @Nonnull
            private ScalarEvaluator m_rainHeightEvaluator;

            public Evaluator(@Nonnull EvaluatorGroup group, @Nonnull Ellipsoid centralBodyShape, @Nonnull PointEvaluator transmitterPointEvaluator,
                             @Nonnull VectorEvaluator receiverDisplacementRelativeToTransmitterEvaluator, @Nonnull PointEvaluator receiverPointEvaluator,
                             @Nonnull VectorEvaluator transmitterDisplacementRelativeToReceiverEvaluator, @Nonnull LinkDelayEvaluator linkDelayEvaluator,
                             @Nonnull ScalarEvaluator rainHeightEvaluator)
            {
                super(group);

                if (centralBodyShape == null)
                    throw new ArgumentNullException("centralBodyShape");
                if (transmitterPointEvaluator == null)
                    throw new ArgumentNullException("transmitterPointEvaluator");
                if (receiverDisplacementRelativeToTransmitterEvaluator == null)
                    throw new ArgumentNullException("receiverDisplacementRelativeToTransmitterEvaluator");
                if (receiverPointEvaluator == null)
                    throw new ArgumentNullException("receiverPointEvaluator");
                if (transmitterDisplacementRelativeToReceiverEvaluator == null)
                    throw new ArgumentNullException("transmitterDisplacementRelativeToReceiverEvaluator");
                if (linkDelayEvaluator == null)
                    throw new ArgumentNullException("linkDelayEvaluator");
                if (rainHeightEvaluator == null)
                    throw new ArgumentNullException("rainHeightEvaluator");

                m_centralBodyShape = centralBodyShape;
                m_transmitterPointEvaluator = transmitterPointEvaluator;
                m_receiverDisplacementRelativeToTransmitterEvaluator = receiverDisplacementRelativeToTransmitterEvaluator;
                m_receiverPointEvaluator = receiverPointEvaluator;
                m_transmitterDisplacementRelativeToReceiverEvaluator = transmitterDisplacementRelativeToReceiverEvaluator;
                m_linkDelayEvaluator = linkDelayEvaluator;
                m_rainHeightEvaluator = rainHeightEvaluator;
            }

            private Evaluator(@Nonnull Evaluator evaluator, @Nonnull CopyContext copyContext)
            {
                super(evaluator, copyContext);

                // The ellipsoid is remapped through the copy context directly. The evaluators are
                // copied first and remapped afterwards in updateEvaluatorReferences.
                m_centralBodyShape = copyContext.updateReference(evaluator.m_centralBodyShape);
                m_transmitterPointEvaluator = evaluator.m_transmitterPointEvaluator;
                m_receiverDisplacementRelativeToTransmitterEvaluator = evaluator.m_receiverDisplacementRelativeToTransmitterEvaluator;
                m_receiverPointEvaluator = evaluator.m_receiverPointEvaluator;
                m_transmitterDisplacementRelativeToReceiverEvaluator = evaluator.m_transmitterDisplacementRelativeToReceiverEvaluator;
                m_linkDelayEvaluator = evaluator.m_linkDelayEvaluator;
                m_rainHeightEvaluator = evaluator.m_rainHeightEvaluator;
                updateEvaluatorReferences(copyContext);
            }

            public void updateEvaluatorReferences(CopyContext copyContext)
            {
                m_transmitterPointEvaluator = copyContext.updateReference(m_transmitterPointEvaluator);
                m_receiverDisplacementRelativeToTransmitterEvaluator = copyContext.updateReference(m_receiverDisplacementRelativeToTransmitterEvaluator);
                m_receiverPointEvaluator = copyContext.updateReference(m_receiverPointEvaluator);
                m_transmitterDisplacementRelativeToReceiverEvaluator = copyContext.updateReference(m_transmitterDisplacementRelativeToReceiverEvaluator);
                m_linkDelayEvaluator = copyContext.updateReference(m_linkDelayEvaluator);
                m_rainHeightEvaluator = copyContext.updateReference(m_rainHeightEvaluator);
            }

            public Object clone(CopyContext copyContext)
            {
                return new Evaluator(this, copyContext);
            }

            protected void dispose(boolean disposing)
            {
                if (m_isDisposed || !disposing)
                    return;
                m_isDisposed = true;
                m_transmitterPointEvaluator.close();
                m_receiverDisplacementRelativeToTransmitterEvaluator.close();
                m_receiverPointEvaluator.close();
                m_transmitterDisplacementRelativeToReceiverEvaluator.close();
                m_linkDelayEvaluator.close();
                m_rainHeightEvaluator.close();
            }

            @Override
            public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intervals)
            {
                // Transmitter-side evaluators are gathered over all time, and receiver-side
                // evaluators plus the rain height within the requested intervals. The link-delay
                // evaluator then combines the two sets, because the two ends are evaluated at
                // different times.
                TimeIntervalCollection evaluatorIntervals =
                    EvaluatorHelper.getAvailabilityIntervals(TimeIntervalCollection.getInfinite(), m_transmitterPointEvaluator,
                                                             m_receiverDisplacementRelativeToTransmitterEvaluator);
                intervals = EvaluatorHelper.getAvailabilityIntervals(intervals, m_receiverPointEvaluator, m_transmitterDisplacementRelativeToReceiverEvaluator,
                                                                     m_rainHeightEvaluator);
                return m_linkDelayEvaluator.getAvailability(intervals, evaluatorIntervals);
            }

            @Override
            public boolean isAvailable(@Nonnull JulianDate date)
            {
                // Check availability on the receiver side.
                boolean isAvailable = EvaluatorHelper.allEvaluatorsAreAvailable(date, new IAvailability[] { m_receiverPointEvaluator,
                        m_transmitterDisplacementRelativeToReceiverEvaluator, m_linkDelayEvaluator, m_rainHeightEvaluator });

                // Check availability on the transmitter side.
                if (isAvailable)
                    isAvailable =
                        EvaluatorHelper.allEvaluatorsAreAvailable(m_linkDelayEvaluator.adjustDate(date, false), m_transmitterPointEvaluator,
                                                                  m_receiverDisplacementRelativeToTransmitterEvaluator);

                // Receiver-side evaluators, the delay and the rain height are checked at the given
                // date. Transmitter-side evaluators are checked at the date from adjustDate, and
                // only if the first check passes.
                return isAvailable;
            }

            @Override
            public boolean getIsTimeVarying()
            {
                return EvaluatorHelper.anyEvaluatorIsTimeVarying(new IIsTimeVarying[] { m_transmitterPointEvaluator, m_receiverDisplacementRelativeToTransmitterEvaluator,
                                                                 m_receiverPointEvaluator, m_transmitterDisplacementRelativeToReceiverEvaluator,
                                                                 m_linkDelayEvaluator, m_rainHeightEvaluator });
            }

            @Override
            public boolean getIsThreadSafe()
            {
                return EvaluatorHelper.allEvaluatorsAreThreadSafe(new IThreadAware[] { m_transmitterPointEvaluator, m_receiverDisplacementRelativeToTransmitterEvaluator,
                                                                  m_receiverPointEvaluator, m_transmitterDisplacementRelativeToReceiverEvaluator,
                                                                  m_linkDelayEvaluator, m_rainHeightEvaluator });
            }

            @Override
            public List<Double> evaluate(@Nonnull JulianDate transmitDate)
            {
                // Reception time matching this transmit time. The grazing computation takes each
                // end of the link at its own time.
                JulianDate receiveDate = m_linkDelayEvaluator.adjustDate(transmitDate, false);

                // Only the height of the grazing location is used here. At or above the rain
                // height the list stays empty, and nothing is attenuated.
                CommunicationUtilities.GrazingLocationResult results =
                    CommunicationUtilities.computeGrazingLocation(transmitDate, receiveDate, m_centralBodyShape, m_transmitterPointEvaluator,
                                                                  m_receiverPointEvaluator, m_receiverDisplacementRelativeToTransmitterEvaluator,
                                                                  m_transmitterDisplacementRelativeToReceiverEvaluator);

                // Rain height is taken at transmit time and range-checked on every evaluation. A
                // scalar that leaves the range from 0 to 20000 m throws PropertyInvalidException
                // during the analysis.
                double rainHeightInMeters = m_rainHeightEvaluator.evaluate(transmitDate);
                RainAttenuationModelItuRP838Version3.validateRainHeightValue(rainHeightInMeters);

                ArrayList<Double> distances = new ArrayList<Double>(2);
                Cartographic grazingLocation = results.getGrazingLocation();
                if (grazingLocation.getHeight() < rainHeightInMeters)
                {
                    // By convention the transmitter is considered the origin for the ray.
                    Cartesian origin = results.getTransmitterPosition();
                    // Direction and length of the transmitter-to-receiver displacement. The length
                    // is the far limit for the exit distance.
                    Cartesian receiverRelativePosition = results.getReceiverDisplacementRelativeToTransmitter();

                    double[] lengthOut = new double[1];
                    UnitCartesian direction = receiverRelativePosition.normalize(lengthOut);
                    double receiverDistance = lengthOut[0];

                    // Calculate the intersections at rain height.
                    Ellipsoid rainHeightShape = CommunicationUtilities.scaleEllipsoid(rainHeightInMeters, m_centralBodyShape);
                    // The shell is the central body's ellipsoid as scaled by
                    // CommunicationUtilities.scaleEllipsoid for the rain height. The code treats
                    // the returned values as distances along the unit direction from the
                    // transmitter, with negative values lying behind it.
                    double[] intersections = rainHeightShape.intersections(origin, direction);
                    // Only a ray that leaves the rain region ahead of the transmitter is subdivided.
                    if (intersections.length != 2 || intersections[1] <= 0.0)
                        return distances;

                    // Take a rain height of 5000 m, intersections at -200 and 3000, and a receiver
                    // 10000 m away. The entry clamps to 0, giving [0, 3000]. With intersections at
                    // 2000 and 9000 and the receiver at 6000 m, the result is [2000, 6000].
                    if (intersections[0] >= 0.0)
                        distances.add(intersections[0]);
                    else
                        distances.add(0.0);

                    // The exit distance is clamped at the receiver, so path beyond a receiver
                    // inside the rain layer is not counted.
                    if (intersections[1] < receiverDistance)
                        distances.add(intersections[1]);
                    else
                        distances.add(receiverDistance);
                }

                return distances;
            }
        }
    }

    /** Holds the rain rate and rain height used by the default atmospheric model and link subdivision. */
    private static final class DefaultDefinition extends DefinitionalObject
    {
        /**
         * Both are null until set. The default helpers check them with validateRainRate and
         * validateRainHeight only when evaluators are requested.
         */
        private ScalarDependentOnServiceProvider m_rainRate;
        private ScalarDependentOnServiceProvider m_rainHeight;

        public DefaultDefinition()
        {
        }

        private DefaultDefinition(@Nonnull DefaultDefinition definition, @Nonnull CopyContext copyContext)
        {
            super(definition, copyContext);
            // The scalars are remapped through the copy context with updateReference rather than
            // cloned.
            m_rainRate = copyContext.updateReference(definition.m_rainRate);
            m_rainHeight = copyContext.updateReference(definition.m_rainHeight);
        }

        @Override
        public Object clone(CopyContext copyContext)
        {
            return new DefaultDefinition(this, copyContext);
        }

        /**
         * Matches on both scalar definitions. Two models with the same rain settings therefore
         * compare as equal, even though each owns its own definition object.
         */
        protected boolean checkForSameDefinition(DefinitionalObject other)
        {
            DefaultDefinition concreteOther = other instanceof DefaultDefinition ? (DefaultDefinition)other : null;
            return concreteOther != null
                && areSameDefinition(m_rainRate, concreteOther.m_rainRate)
                && areSameDefinition(m_rainHeight, concreteOther.m_rainHeight);
        }

        @Override
        protected int computeCurrentDefinitionHashCode()
        {
            return HashCode.combine(
                
                836253676,
                super.computeCurrentDefinitionHashCode(),
                getDefinitionHashCode(m_rainRate),
                getDefinitionHashCode(m_rainHeight));
        }

        @Override
        public void enumerateDependencies(DependencyEnumerator enumerator)
        {
            super.enumerateDependencies(enumerator);
            enumerator.enumerate(m_rainRate);
            enumerator.enumerate(m_rainHeight);
        }

        /** Gets or sets the rain rate callback. */
        public final ScalarDependentOnServiceProvider getRainRate()
        {
            return m_rainRate;
        }

        public final void setRainRate(ScalarDependentOnServiceProvider value)
        {
            throwIfFrozen();
            m_rainRate = value;
        }

        /** Gets or sets the rain height callback. */
        public final ScalarDependentOnServiceProvider getRainHeight()
        {
            return m_rainHeight;
        }

        public final void setRainHeight(ScalarDependentOnServiceProvider value)
        {
            throwIfFrozen();
            m_rainHeight = value;
        }

        public final void validateRainRate()
        {
            // Throws PropertyInvalidException naming RainRate when the scalar is unset. Range
            // checks on the values themselves happen later, at evaluation time.
            PropertyInvalidException.validateNonNull(getRainRate(), "RainRate"); //$NON-NLS-1$
        }

        public final void validateRainHeight()
        {
            PropertyInvalidException.validateNonNull(getRainHeight(), "RainHeight"); //$NON-NLS-1$
        }
    }

    /**
     * Scales a collection of signals for rain loss at a receive time. It holds the geometry
     * evaluators, the rain-rate and subdivision evaluators, and the default tilt, and closes every
     * evaluator it holds on dispose.
     */
    private static final class Propagator extends SignalPropagator
    {
        @Nonnull
        private Ellipsoid m_centralBodyShape;
        private double m_defaultTauAngle;
        private boolean m_isDisposed;
        @Nonnull
        private PointEvaluator m_transmitterPointEvaluator;
        @Nonnull
        private VectorEvaluator m_receiverDisplacementRelativeToTransmitterEvaluator;
        @Nonnull
        private AxesEvaluator m_transmitterBodyToCentralBodyFixedEvaluator;
        @Nonnull
        private PointEvaluator m_receiverPointEvaluator;
        @Nonnull
        private VectorEvaluator m_transmitterDisplacementRelativeToReceiverEvaluator;
        @Nonnull
        private LinkDelayEvaluator m_linkDelayEvaluator;
        @Nonnull
        private IParameterizedEvaluator1<Cartographic, Double> m_atmosphericModelEvaluator;
        @Nonnull
        private agi.foundation.Evaluator<List<Double>> m_linkSubdivisionEvaluator;

        public Propagator(@Nonnull EvaluatorGroup group, @Nonnull Ellipsoid centralBodyShape, @Nonnull PointEvaluator transmitterPointEvaluator,
                          @Nonnull VectorEvaluator receiverDisplacementRelativeToTransmitterEvaluator, @Nonnull AxesEvaluator transmitterBodyToCentralBodyFixedEvaluator,
                          @Nonnull PointEvaluator receiverPointEvaluator, @Nonnull VectorEvaluator transmitterDisplacementRelativeToReceiverEvaluator,
                          @Nonnull LinkDelayEvaluator linkDelayEvaluator,
                          @Nonnull IParameterizedEvaluator1<Cartographic, Double> atmosphericModelEvaluator, @Nonnull agi.foundation.Evaluator<List<Double>> linkSubdivisionEvaluator,
                          double defaultTauAngle)
        {
            // Every evaluator and the shape are required, and a null argument throws
            // ArgumentNullException naming it before any field is set.
            super(group);

            if (centralBodyShape == null)
                throw new ArgumentNullException("centralBodyShape");
            if (transmitterPointEvaluator == null)
                throw new ArgumentNullException("transmitterPointEvaluator");
            if (receiverDisplacementRelativeToTransmitterEvaluator == null)
                throw new ArgumentNullException("receiverDisplacementRelativeToTransmitterEvaluator");
            if (transmitterBodyToCentralBodyFixedEvaluator == null)
                throw new ArgumentNullException("transmitterBodyToCentralBodyFixedEvaluator");
            if (receiverPointEvaluator == null)
                throw new ArgumentNullException("receiverPointEvaluator");
            if (transmitterDisplacementRelativeToReceiverEvaluator == null)
                throw new ArgumentNullException("transmitterDisplacementRelativeToReceiverEvaluator");
            if (linkDelayEvaluator == null)
                throw new ArgumentNullException("linkDelayEvaluator");
            if (atmosphericModelEvaluator == null)
                throw new ArgumentNullException("atmosphericModelEvaluator");
            if (linkSubdivisionEvaluator == null)
                throw new ArgumentNullException("linkSubdivisionEvaluator");

            m_centralBodyShape = centralBodyShape;
            m_transmitterPointEvaluator = transmitterPointEvaluator;
            m_receiverDisplacementRelativeToTransmitterEvaluator = receiverDisplacementRelativeToTransmitterEvaluator;
            m_transmitterBodyToCentralBodyFixedEvaluator = transmitterBodyToCentralBodyFixedEvaluator;
            m_receiverPointEvaluator = receiverPointEvaluator;
            m_transmitterDisplacementRelativeToReceiverEvaluator = transmitterDisplacementRelativeToReceiverEvaluator;
            m_linkDelayEvaluator = linkDelayEvaluator;
            m_atmosphericModelEvaluator = atmosphericModelEvaluator;
            m_linkSubdivisionEvaluator = linkSubdivisionEvaluator;
            m_defaultTauAngle = defaultTauAngle;

        }

        private Propagator(@Nonnull Propagator propagator, @Nonnull CopyContext copyContext)
        {
            super(propagator, copyContext);

            m_centralBodyShape = copyContext.updateReference(propagator.m_centralBodyShape);
            m_transmitterPointEvaluator = propagator.m_transmitterPointEvaluator;
            m_receiverDisplacementRelativeToTransmitterEvaluator = propagator.m_receiverDisplacementRelativeToTransmitterEvaluator;
            m_transmitterBodyToCentralBodyFixedEvaluator = propagator.m_transmitterBodyToCentralBodyFixedEvaluator;
            m_receiverPointEvaluator = propagator.m_receiverPointEvaluator;
            m_transmitterDisplacementRelativeToReceiverEvaluator = propagator.m_transmitterDisplacementRelativeToReceiverEvaluator;
            m_linkDelayEvaluator = propagator.m_linkDelayEvaluator;
            m_atmosphericModelEvaluator = propagator.m_atmosphericModelEvaluator;
            m_linkSubdivisionEvaluator = propagator.m_linkSubdivisionEvaluator;
            m_defaultTauAngle = propagator.m_defaultTauAngle;

            // Evaluator references are copied first and then remapped together through the copy
            // context.
            updateEvaluatorReferences(copyContext);
        }

        @Override
        public void updateEvaluatorReferences(CopyContext copyContext)
        {
            m_transmitterPointEvaluator = copyContext.updateReference(m_transmitterPointEvaluator);
            m_receiverDisplacementRelativeToTransmitterEvaluator = copyContext.updateReference(m_receiverDisplacementRelativeToTransmitterEvaluator);
            m_transmitterBodyToCentralBodyFixedEvaluator = copyContext.updateReference(m_transmitterBodyToCentralBodyFixedEvaluator);
            m_receiverPointEvaluator = copyContext.updateReference(m_receiverPointEvaluator);
            m_transmitterDisplacementRelativeToReceiverEvaluator = copyContext.updateReference(m_transmitterDisplacementRelativeToReceiverEvaluator);
            m_linkDelayEvaluator = copyContext.updateReference(m_linkDelayEvaluator);
            m_atmosphericModelEvaluator = copyContext.updateReference(m_atmosphericModelEvaluator);
            m_linkSubdivisionEvaluator = copyContext.updateReference(m_linkSubdivisionEvaluator);
        }

        @Override
        public Object clone(CopyContext copyContext)
        {
            return new Propagator(this, copyContext);
        }

        @Override
        protected void dispose(boolean disposing)
        {
            // Guards against double disposal. Each of the eight evaluators is closed once, when
            // disposing is true.
            if (m_isDisposed || !disposing)
                return;
            m_isDisposed = true;

            m_transmitterPointEvaluator.close();
            m_receiverDisplacementRelativeToTransmitterEvaluator.close();
            m_transmitterBodyToCentralBodyFixedEvaluator.close();
            m_receiverPointEvaluator.close();
            m_transmitterDisplacementRelativeToReceiverEvaluator.close();
            m_linkDelayEvaluator.close();
            m_atmosphericModelEvaluator.close();
            m_linkSubdivisionEvaluator.close();
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection intervals)
        {
            // The uplink set holds everything evaluated at transmit time, including the rain-rate
            // and subdivision evaluators, gathered over all time. The downlink set holds the
            // receiver-side evaluators within the requested intervals. getAvailability on the
            // delay evaluator combines the two sets across the delay.
            TimeIntervalCollection upLinkIntervals = EvaluatorHelper.getAvailabilityIntervals(TimeIntervalCollection.getInfinite(),
                                                                                new IAvailability[] { m_transmitterPointEvaluator,
                                                                                        m_receiverDisplacementRelativeToTransmitterEvaluator,
                                                                                        m_transmitterBodyToCentralBodyFixedEvaluator,
                                                                                        m_atmosphericModelEvaluator, m_linkSubdivisionEvaluator });
            TimeIntervalCollection downLinkIntervals = EvaluatorHelper.getAvailabilityIntervals(intervals, m_receiverPointEvaluator,
                                                                                                  m_transmitterDisplacementRelativeToReceiverEvaluator);
            return m_linkDelayEvaluator.getAvailability(downLinkIntervals, upLinkIntervals);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate date)
        {
            // Check availability on the receiver side.
            boolean isAvailable = EvaluatorHelper.allEvaluatorsAreAvailable(date, m_receiverPointEvaluator, m_transmitterDisplacementRelativeToReceiverEvaluator,
                                                                            m_linkDelayEvaluator);

            // Check availability on the transmitter side.
            if (isAvailable)
                isAvailable =
                    EvaluatorHelper.allEvaluatorsAreAvailable(m_linkDelayEvaluator.adjustDate(date, false), new IAvailability[] { m_transmitterPointEvaluator,
                            m_receiverDisplacementRelativeToTransmitterEvaluator,
                            m_transmitterBodyToCentralBodyFixedEvaluator, m_atmosphericModelEvaluator, m_linkSubdivisionEvaluator });

            // Mirrors getAvailabilityIntervals for a single date. Receiver-side evaluators and the
            // delay are checked at the date itself. Everything evaluated at transmit time is
            // checked at the date from adjustDate, and only if the first group is available.
            return isAvailable;
        }

        @Override
        public boolean getIsThreadSafe()
        {
            // Reports thread safety only when every one of the eight held evaluators is
            // thread-safe.
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(new IThreadAware[] { m_transmitterPointEvaluator, m_receiverDisplacementRelativeToTransmitterEvaluator,
                                                              m_transmitterBodyToCentralBodyFixedEvaluator, m_receiverPointEvaluator,
                                                              m_transmitterDisplacementRelativeToReceiverEvaluator, m_linkDelayEvaluator,
                                                              m_atmosphericModelEvaluator, m_linkSubdivisionEvaluator });
        }

        @Override
        public SignalCollection propagate(@Nonnull JulianDate receiveTime, SignalCollection signals)
        {
            // The delay is the offset to transmission time, so adding it to receiveTime gives the
            // transmit time. Transmitter-side values below, including the subdivision and the tilt
            // rotation, all use transmitTime.
            Duration linkDelay = m_linkDelayEvaluator.evaluate(receiveTime);
            JulianDate transmitTime = receiveTime.add(linkDelay);

            CommunicationUtilities.GrazingLocationResult results =
                CommunicationUtilities.computeGrazingLocation(transmitTime, receiveTime, m_centralBodyShape, m_transmitterPointEvaluator,
                                                              m_receiverPointEvaluator, m_receiverDisplacementRelativeToTransmitterEvaluator,
                                                              m_transmitterDisplacementRelativeToReceiverEvaluator);

            // Three outcomes follow from the grazing height. Below zero, every signal is zeroed.
            // Otherwise an empty subdivision leaves the signals as they are, and a non-empty one
            // attenuates them.
            Cartographic grazingLocation = results.getGrazingLocation();
            if (grazingLocation.getHeight() >= 0.0) // Skips below ground attenuation calculations if altitude is below 0.
            {
                // No attenuation is applied if the link is not subdivided.
                List<Double> distances = m_linkSubdivisionEvaluator.evaluate(transmitTime);
                // Returning here also skips computing elevation and tilt, which are needed only
                // when there is a segment to integrate.
                if (distances.size() == 0)
                    return signals;

                Cartesian apparentHighPositionDisplacementRelativeToLowPosition = results.getApparentHighPositionDisplacementRelativeToLowPosition();
                double[] lengthOut = new double[1];
                // rayLength is the length of the apparent displacement from low to high position,
                // and it scales the midpoint times below. The elevation angle is computed once
                // from the low position and this direction, and is reused for every segment and
                // signal.
                UnitCartesian rayDirection = apparentHighPositionDisplacementRelativeToLowPosition.normalize(lengthOut);
                final double rayLength = lengthOut[0];
                double elevationAngle = CommunicationUtilities.computeElevationAngle(results.getLowPositionCartographic(), rayDirection);
                // Rotation of the transmitter's body axes at transmit time. computeTauAngle
                // combines it with the grazing location to find each signal's polarization tilt.
                UnitQuaternion transmitterBodyToCentralBodyFixedRotation = m_transmitterBodyToCentralBodyFixedEvaluator.evaluate(transmitTime);
                // This direction runs from the apparent transmitter position to the apparent
                // receiver position, matching the subdivision's convention of measuring from the
                // transmitter. Midpoints are laid out along it from the transmitter's position at
                // transmit time.
                final UnitCartesian transmitterToReceiverRayDirection =
                    Cartesian.subtract(results.getReceiverApparentPosition(), results.getTransmitterApparentPosition()).normalize();
                final Cartesian transmitterPosition = m_transmitterPointEvaluator.evaluate(transmitTime);
                // modifySignalsWithoutRemoval calls this method once per signal. The captured
                // geometry is shared, but frequency and tilt vary per signal, so attenuation is
                // recomputed for each signal.
                signals = signals.modifySignalsWithoutRemoval(new SignalModificationMethod()
                {
                    @Override
                    public Signal invoke(Signal signal)
                    {
                        // Frequency is converted to gigahertz because the coefficient formulas in
                        // computeAttenuation take the log of gigahertz.
                        double signalFrequencyInGigahertz = CommunicationUtilities.convertHertzToGigahertz(signal.getFrequency());
                        double tauAngle = CommunicationUtilities.computeTauAngle(signal, transmitterBodyToCentralBodyFixedRotation, grazingLocation, m_defaultTauAngle);

                        // Compute attenuation along the ray.
                        double lowerDistance = distances.get(0);
                        // For distances [0, 3000] there is one 3000 m segment with its midpoint at
                        // 1500 m. If the specific attenuation there is 0.002 dB/m, the total is 6
                        // dB. More distances give more segments, each sampled only at its own
                        // midpoint.
                        double attenuationDb = 0.0;
                        for (int i = 1; i < distances.size(); ++i)
                        {
                            final double higherDistance = distances.get(i);
                            final double deltaDistance = higherDistance - lowerDistance;

                            // Do not compute unless the upper limit is above the lower limit.
                            if (!(deltaDistance > 0.0))
                            {
                                // Zero, negative or NaN lengths are skipped but still advance the
                                // lower bound, so such a step adds nothing.
                                lowerDistance = higherDistance;
                                continue;
                            }

                            // Calculate the mid-point on the ray.
                            double midRayDistance = (higherDistance + lowerDistance) / 2.0;

                            // Evaluate each sub-location on the ray at the time the signal passes its mid-point.
                            JulianDate date = receiveTime.add(Duration.multiply(linkDelay, 1.0 - midRayDistance / rayLength));
                            // With rayLength 1000 m and a midpoint at 250 m, the factor is 0.75.
                            // The date then lies a quarter of the way from transmit time to
                            // receive time. A midpoint of 0 gives transmitTime, and a midpoint
                            // equal to rayLength gives receiveTime.
                            Cartesian location = Cartesian.add(transmitterPosition, UnitCartesian.multiply(transmitterToReceiverRayDirection, midRayDistance));
                            // The midpoint is converted to a cartographic position on the central
                            // body shape, so the atmospheric model can compare its height with the
                            // rain layer.
                            Cartographic position = m_centralBodyShape.cartesianToCartographic(location);

                            // Rain rate at the sub-location.
                            double rainRateInMetersPerSecond = m_atmosphericModelEvaluator.evaluate(date, position);
                            // Every sampled rate is range-checked, so a custom atmospheric model
                            // that returns more than the maximum throws PropertyInvalidException
                            // during propagation.
                            validateRainRateValue(rainRateInMetersPerSecond);

                            // Specific attenuation in decibels per meter, times the length of the subdivision.
                            attenuationDb += RainAttenuationModelItuRP838Version3.computeAttenuation(signalFrequencyInGigahertz,
                                                                                    CommunicationUtilities.convertMetersPerSecondToMillimetersPerHour(rainRateInMetersPerSecond),
                                                                                    elevationAngle, tauAngle)
                                             * deltaDistance;

                            // Advancing the lower bound chains the segments end to end, so
                            // distances [a, b, c] give the segments a to b and b to c.
                            lowerDistance = higherDistance;
                        }

                        // Attenuate the signal strength by the total attenuation.
                        double gain = CommunicationAnalysis.fromDecibels(attenuationDb);

                        // Ensure that the application of gain does not amplify the signal instead.
                        if (gain <= 0.0)
                            gain = 1.0;

                        // A total of 0 dB gives a gain of 1 and leaves the signal unchanged. A
                        // positive total gives a gain above 1, so dividing by it lowers the
                        // signal's strength.
                        return signal.applyGain(1.0 / gain);
                    }
                });
            }
            else if (grazingLocation.getHeight() < 0.0) // Signal below ground, no signal strength
                signals = signals.applyGain(0.0);

            // In the below-surface case, applyGain(0.0) scales every signal's strength to zero
            // without removing any signal. Otherwise this returns the collection produced by
            // modifySignalsWithoutRemoval.
            return signals;
        }
    }
}
