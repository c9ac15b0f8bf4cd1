package agi.foundation.access.constraints;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Motion1;
import agi.foundation.TypeLiteral;
import agi.foundation.access.ILinkService;
import agi.foundation.access.LinkHelper;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.ILocationPointService;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Suggests the next sample time of a constraint: a step over which the far ends of some links, seen from a node,
 * turn by at most one degree, and never more than the maximum step.
 */
final class RelativeMotionSamplingEvaluator extends Evaluator<JulianDate>
{
    private static final double s_maximumAngle = Math.toRadians(1.0);
    private static final double s_minimumStep = 1e-3;

    private boolean m_isDisposed;
    // Element 0 observes the node, the others the far ends of the links; all in the Earth's fixed frame.
    @Nonnull
    private PointEvaluator[] m_pointEvaluators;
    private final double m_maximumStep;

    /**
     * Initializes a new instance.
     *
     * @param group       The group that owns the evaluator.
     * @param links       The links whose far ends are watched.
     * @param node        The object from which they are seen (an end of each link).
     * @param maximumStep The largest step.
     */
    RelativeMotionSamplingEvaluator(@Nonnull EvaluatorGroup group, @Nonnull IServiceProvider[] links, @Nonnull IServiceProvider node, @Nonnull Duration maximumStep)
    {
        super(group);
        if (links == null)
        {
            throw new ArgumentNullException("links");
        }
        if (node == null)
        {
            throw new ArgumentNullException("node");
        }
        if (maximumStep == null)
        {
            throw new ArgumentNullException("maximumStep");
        }
        ReferenceFrame fixedFrame = CentralBodiesFacet.getFromContext().getEarth().getFixedFrame();
        m_pointEvaluators = new PointEvaluator[links.length + 1];
        m_pointEvaluators[0] = observe(node, fixedFrame, group);
        for (int i = 0; i < links.length; i++)
        {
            ILinkService linkService = LinkHelper.getLinkService(links[i]);
            IServiceProvider farEnd = linkService.getReceiver() == node ? linkService.getTransmitter() : linkService.getReceiver();
            m_pointEvaluators[i + 1] = observe(farEnd, fixedFrame, group);
        }
        m_maximumStep = maximumStep.getTotalSeconds();
    }

    private RelativeMotionSamplingEvaluator(@Nonnull RelativeMotionSamplingEvaluator existingInstance, @Nonnull CopyContext context)
    {
        super(existingInstance, context);
        m_pointEvaluators = existingInstance.m_pointEvaluators.clone();
        m_maximumStep = existingInstance.m_maximumStep;
        updateEvaluatorReferences(context);
    }

    private static PointEvaluator observe(IServiceProvider provider, ReferenceFrame frame, EvaluatorGroup group)
    {
        ILocationPointService location = ServiceHelper.getService(new TypeLiteral<ILocationPointService>() {}, provider);
        return GeometryTransformer.observePoint(location.getLocationPoint(), frame, group);
    }

    /** Re-points the point evaluators to their copies in {@code context}. */
    @Override
    public void updateEvaluatorReferences(CopyContext context)
    {
        for (int i = 0; i < m_pointEvaluators.length; i++)
        {
            m_pointEvaluators[i] = context.updateReference(m_pointEvaluators[i]);
        }
    }

    /** Creates a copy of this evaluator. */
    @Override
    public Object clone(CopyContext context)
    {
        return new RelativeMotionSamplingEvaluator(this, context);
    }

    /** Closes the point evaluators. */
    @Override
    protected void dispose(boolean disposing)
    {
        if (!m_isDisposed && disposing)
        {
            m_isDisposed = true;
            for (PointEvaluator evaluator : m_pointEvaluators)
            {
                evaluator.close();
            }
        }
    }

    /**
     * Gets the next sample time after {@code date}: one degree divided by the largest angular rate
     * |r × v| / |r|² of the far ends seen from the node, at most the maximum step (which is used when nothing moves).
     */
    @Override
    public JulianDate evaluate(JulianDate date)
    {
        Motion1<Cartesian> node = m_pointEvaluators[0].evaluate(date, 1);
        Cartesian nodeVelocity = node.getOrder() >= 1 ? node.getFirstDerivative() : new Cartesian();
        double rate = 0.0;
        for (int i = 1; i < m_pointEvaluators.length; i++)
        {
            Motion1<Cartesian> farEnd = m_pointEvaluators[i].evaluate(date, 1);
            Cartesian r = Cartesian.subtract(farEnd.getValue(), node.getValue());
            double r2 = r.getMagnitudeSquared();
            if (r2 > 0.0)
            {
                Cartesian farEndVelocity = farEnd.getOrder() >= 1 ? farEnd.getFirstDerivative() : new Cartesian();
                Cartesian v = Cartesian.subtract(farEndVelocity, nodeVelocity);
                rate = Math.max(rate, r.cross(v).getMagnitude() / r2);
            }
        }
        double step = m_maximumStep;
        if (rate > 0.0)
        {
            step = Math.min(m_maximumStep, Math.max(s_minimumStep, s_maximumAngle / rate));
        }
        return date.addSeconds(step);
    }

    /** The intervals where all point evaluators are available. */
    @Override
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals)
    {
        return EvaluatorHelper.getAvailabilityIntervals(consideredIntervals, m_pointEvaluators);
    }

    /** Whether all point evaluators are available at {@code date}. */
    @Override
    public boolean isAvailable(JulianDate date)
    {
        return EvaluatorHelper.allEvaluatorsAreAvailable(date, m_pointEvaluators);
    }

    /** Always true: the suggested time moves with the input time. */
    @Override
    public boolean getIsTimeVarying()
    {
        return true;
    }

    /** Whether all point evaluators are thread safe. */
    @Override
    public boolean getIsThreadSafe()
    {
        return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_pointEvaluators);
    }
}
