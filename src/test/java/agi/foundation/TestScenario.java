/*
 * Supplies the caller-side fixtures for the tests: it toggles the communications licence, places
 * points on the Earth's shape from degrees and a height, and models platforms and links as service
 * providers that answer requests by type. A link finds each end's location point for its
 * displacements and the transmitter's ISignalSource for its signals. Its propagated sources run
 * the transmitted evaluator through the propagators of the first models, in list order. The
 * evaluators here report themselves available at every date, pass considered intervals back
 * unchanged and clone to themselves.
 */
package agi.foundation;

import agi.foundation.access.ILinkService;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.communications.IAvailableSignalPropagationModelsService;
import agi.foundation.communications.IPropagatedSignalService;
import agi.foundation.communications.ISignalSource;
import agi.foundation.communications.ITransmittedSignalService;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.SignalEvaluator;
import agi.foundation.communications.SignalPropagationGraph;
import agi.foundation.communications.signalpropagation.SignalPropagationModel;
import agi.foundation.communications.signalpropagation.SignalPropagator;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.Axes;
import agi.foundation.geometry.ILocationPointService;
import agi.foundation.geometry.IOrientationAxesService;
import agi.foundation.geometry.LinkDelayEvaluator;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.VectorDisplacement;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The caller side of the tests: licensing, points, platforms, links and signal sources as a user writes them. */
public final class TestScenario {
    private TestScenario() {
    }

    /** Turns the licence on, as only a test may. */
    public static void license() {
        // Sets library-wide state that outlives the test, so a test that turns the licence off
        // must turn it back on.
        ComponentLibrary.setCommunicationsLicensed(true);
    }

    /** Turns the licence off again. */
    public static void unlicense() {
        ComponentLibrary.setCommunicationsLicensed(false);
    }

    /**
     * Julian day 2451545 with zero seconds, the noon that starts that day; MovingPoint measures
     * elapsed time from here.
     */
    public static final JulianDate EPOCH = new JulianDate(2451545, 0.0);

    public static ReferenceFrame earthFixed() {
        // Reads the Earth from the central bodies facet of the current context, so the frame
        // depends on that context at the time of the call.
        return CentralBodiesFacet.getFromContext().getEarth().getFixedFrame();
    }

    public static Cartesian position(double longitudeDegrees, double latitudeDegrees, double height) {
        // Takes longitude before latitude, both in degrees, and converts them to radians for
        // Cartographic; the height passes through unchanged.
        return CentralBodiesFacet.getFromContext().getEarth().getShape().cartographicToCartesian(
                new Cartographic(Math.toRadians(longitudeDegrees), Math.toRadians(latitudeDegrees), height));
    }

    public static SignalCollection signals(Signal... signals) {
        // Arrays.asList keeps the given Signal objects in argument order; with no arguments the
        // collection is built from an empty list.
        return new SignalCollection(Arrays.asList(signals));
    }

    /** A point in the Earth's fixed frame moving with a constant velocity from its position at EPOCH. */
    public static final class MovingPoint extends Point {
        private final Cartesian m_position;
        private final Cartesian m_velocity;

        public MovingPoint(Cartesian position, Cartesian velocity) {
            m_position = position;
            m_velocity = velocity;
        }

        /**
         * Platform(Cartesian) reaches here, so a platform built from a position gets a
         * default-constructed Cartesian as its velocity.
         */
        public MovingPoint(Cartesian position) {
            this(position, new Cartesian());
        }

        @Override
        public PointEvaluator getEvaluator(EvaluatorGroup group) {
            // Each call builds a new evaluator for the group; it reads only the point's final
            // fields, so every evaluator of one point agrees.
            return new PointEvaluator(group) {
                @Override
                public Motion1<Cartesian> evaluate(JulianDate date, int order) {
                    // Seconds elapsed since EPOCH, negative for earlier dates; a date 60 s after
                    // EPOCH gives t = 60 and the position m_position + 60 * m_velocity.
                    double t = date.subtract(EPOCH).getTotalSeconds();
                    Cartesian value = Cartesian.add(m_position, Cartesian.multiply(m_velocity, t));
                    // Order 0 yields the position alone; every other order yields the position and
                    // the constant velocity as its derivative.
                    return new Motion1<>(order == 0 ? new Cartesian[] { value } : new Cartesian[] { value, m_velocity });
                }

                @Override
                public ReferenceFrame getDefinedInFrame() {
                    return earthFixed();
                }

                @Override
                public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals) {
                    // Returns the very collection passed in, consistent with isAvailable being
                    // true at every date.
                    return consideredIntervals;
                }

                @Override
                public boolean isAvailable(JulianDate date) {
                    return true;
                }

                @Override
                public boolean getIsTimeVarying() {
                    return true;
                }

                @Override
                public boolean getIsThreadSafe() {
                    return true;
                }

                @Override
                public void updateEvaluatorReferences(CopyContext context) {
                }

                @Override
                public Object clone(CopyContext context) {
                    // Returns itself rather than a copy; its only state is the enclosing point's
                    // final fields.
                    return this;
                }
            };
        }
    }

    /** An object with a location, the Earth's fixed axes as orientation, and any further services. */
    public static class Platform implements IServiceProvider, ILocationPointService, IOrientationAxesService {
        private final Point m_point;
        private final List<Object> m_services = new ArrayList<>();

        public Platform(Point point, Object... services) {
            m_point = point;
            m_services.addAll(Arrays.asList(services));
        }

        public Platform(Cartesian position, Object... services) {
            this(new MovingPoint(position), services);
        }

        public void addService(Object service) {
            m_services.add(service);
        }

        @Override
        public Point getLocationPoint() {
            return m_point;
        }

        @Override
        public Axes getOrientationAxes() {
            return earthFixed().getAxes();
        }

        @Override
        public Object getService(Class<?> serviceType) {
            // The platform answers first, so a request for any interface it implements returns
            // this even when an added service matches too; otherwise the first matching added
            // service in insertion order wins, else null.
            if (serviceType.isInstance(this)) {
                return this;
            }
            for (Object service : m_services) {
                if (serviceType.isInstance(service)) {
                    return service;
                }
            }
            return null;
        }
    }

    /**
     * A link without delay from a transmitter to a receiver. When the transmitter offers an {@link ISignalSource}, the
     * link carries its signals: the transmitted signal, and the propagated one after its models in order.
     */
    public static class Link implements IServiceProvider, ILinkService, ITransmittedSignalService, IPropagatedSignalService,
            IAvailableSignalPropagationModelsService {
        private final IServiceProvider m_transmitter;
        private final IServiceProvider m_receiver;
        private final List<SignalPropagationModel> m_models;

        /**
         * The list keeps the given order and has a fixed size; propagators run in this order and
         * the before/after lookups index into it.
         */
        public Link(IServiceProvider transmitter, IServiceProvider receiver, SignalPropagationModel... models) {
            m_transmitter = transmitter;
            m_receiver = receiver;
            m_models = Arrays.asList(models);
        }

        @Override
        public Object getService(Class<?> serviceType) {
            // Offers only the interfaces the link itself implements and returns null for any other
            // type.
            return serviceType.isInstance(this) ? this : null;
        }

        @Override
        public IServiceProvider getTransmitter() {
            return m_transmitter;
        }

        @Override
        public IServiceProvider getReceiver() {
            return m_receiver;
        }

        private Point point(IServiceProvider end) {
            return ((ILocationPointService) end.getService(ILocationPointService.class)).getLocationPoint();
        }

        @Override
        public VectorDisplacement getTransmitterDisplacementRelativeToReceiver() {
            // Passes the receiver's point then the transmitter's; the reverse displacement below
            // swaps the two.
            return new VectorDisplacement(point(m_receiver), point(m_transmitter));
        }

        @Override
        public VectorDisplacement getReceiverDisplacementRelativeToTransmitter() {
            return new VectorDisplacement(point(m_transmitter), point(m_receiver));
        }

        @Override
        public LinkDelayEvaluator getOffsetToTransmissionTimeEvaluator(EvaluatorGroup group) {
            // Each call makes a new zero-delay evaluator, so transmission and reception times both
            // equal the evaluation time.
            return new ZeroDelay(group);
        }

        @Override
        public LinkDelayEvaluator getOffsetToReceptionTimeEvaluator(EvaluatorGroup group) {
            return new ZeroDelay(group);
        }

        @Override
        public List<SignalPropagationModel> getPropagationModels() {
            return m_models;
        }

        @Override
        public ISignalSource getTransmittedSignal() {
            // Null when the transmitter offers no ISignalSource; the propagated sources call this
            // only when an evaluator is requested.
            return (ISignalSource) m_transmitter.getService(ISignalSource.class);
        }

        @Override
        public ISignalSource getPropagatedSignal() {
            return propagatedThrough(m_models.size());
        }

        @Override
        public ISignalSource getPropagatedSignalBeforeModel(SignalPropagationModel model) {
            // For models [A, B, C], the source before B applies only A and the source after B
            // applies A then B.
            return propagatedThrough(indexOf(model));
        }

        @Override
        public ISignalSource getPropagatedSignalAfterModel(SignalPropagationModel model) {
            return propagatedThrough(indexOf(model) + 1);
        }

        private int indexOf(SignalPropagationModel model) {
            // List.indexOf matches by equals and returns the first position, so a model listed
            // twice resolves to its first use; -1 is turned into an exception.
            int index = m_models.indexOf(model);
            if (index < 0) {
                throw new IllegalArgumentException("The model is not used on this link.");
            }
            return index;
        }

        private ISignalSource propagatedThrough(final int modelCount) {
            // The returned source is lazy: each getSignalEvaluator call builds a fresh transmitted
            // evaluator and propagator list for the given group and graph.
            return new ISignalSource() {
                @Override
                public SignalEvaluator getSignalEvaluator(EvaluatorGroup group, SignalPropagationGraph graph) {
                    final SignalEvaluator transmitted = getTransmittedSignal().getSignalEvaluator(group, graph);
                    final List<SignalPropagator> propagators = new ArrayList<>();
                    // Takes the first modelCount models; with 0 the list is empty and evaluate
                    // returns the transmitted signals untouched.
                    for (SignalPropagationModel model : m_models.subList(0, modelCount)) {
                        // Link.this passes the enclosing link, not the anonymous source;
                        // EvaluatorGroupTest shows the model reuses one propagator per link and
                        // group.
                        propagators.add(model.getSignalPropagator(group, Link.this));
                    }
                    return new Source(group) {
                        @Override
                        public SignalCollection evaluate(JulianDate date) {
                            SignalCollection signals = transmitted.evaluate(date);
                            for (SignalPropagator propagator : propagators) {
                                // Each propagator takes the previous one's output: with two models
                                // the result is propagate2(propagate1(transmitted)) at the same
                                // date.
                                signals = propagator.propagate(date, signals);
                            }
                            return signals;
                        }
                    };
                }
            };
        }
    }

    /** A source of fixed signals. */
    public static final class ConstantSource implements ISignalSource {
        private final SignalCollection m_signals;

        public ConstantSource(Signal... signals) {
            // Built once here, so every evaluator returns this same collection at every date.
            m_signals = signals(signals);
        }

        @Override
        public SignalEvaluator getSignalEvaluator(EvaluatorGroup group, SignalPropagationGraph graph) {
            // A new evaluator per call; the propagation graph is not consulted.
            return new Source(group) {
                @Override
                public SignalCollection evaluate(JulianDate date) {
                    return m_signals;
                }
            };
        }
    }

    /** A signal evaluator that is always available. */
    public abstract static class Source extends SignalEvaluator {
        /**
         * Leaves evaluate abstract; subclasses supply the signals while this class fixes
         * availability, time variation, thread safety and copying.
         */
        protected Source(EvaluatorGroup group) {
            super(group);
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals) {
            return consideredIntervals;
        }

        @Override
        public boolean isAvailable(JulianDate date) {
            return true;
        }

        @Override
        public boolean getIsTimeVarying() {
            return true;
        }

        @Override
        public boolean getIsThreadSafe() {
            return false;
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context) {
        }

        @Override
        public Object clone(CopyContext context) {
            // Returns itself instead of a copy, so a copy shares this evaluator and whatever its
            // subclass captured.
            return this;
        }
    }

    private static final class ZeroDelay extends LinkDelayEvaluator {
        ZeroDelay(EvaluatorGroup group) {
            super(group);
        }

        @Override
        public Duration evaluate(JulianDate date) {
            return Duration.fromSeconds(0.0);
        }

        @Override
        public TimeIntervalCollection getAvailability(TimeIntervalCollection consideredIntervals,
                                                      TimeIntervalCollection finalPointAvailability) {
            // The overlap of the considered intervals with the final point's availability;
            // disjoint inputs yield an empty collection, since intersect adds only intervals whose
            // start is not after their stop.
            return consideredIntervals.intersect(finalPointAvailability);
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals) {
            return consideredIntervals;
        }

        @Override
        public boolean isAvailable(JulianDate date) {
            return true;
        }

        @Override
        public boolean getIsTimeVarying() {
            // Not time-varying because the delay is zero at every date.
            return false;
        }

        @Override
        public boolean getIsThreadSafe() {
            return true;
        }

        @Override
        public void updateEvaluatorReferences(CopyContext context) {
        }

        @Override
        public Object clone(CopyContext context) {
            return this;
        }
    }
}
