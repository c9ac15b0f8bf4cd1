/*
 * Computes and prints how much a 10 GHz signal is weakened on a link from a relay point to a
 * ground site, both fixed on the Earth. Each Site turns longitude, latitude and height into one
 * Earth-fixed position and serves it as a Point whose evaluator always returns that position. Link
 * pairs the relay as transmitter with the ground site as receiver, and NoDelay gives both of its
 * time offsets as zero. main hands the link to the atmospheric attenuation model's propagator,
 * propagates one signal at one date and compares the received power with the sent power.
 */
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Motion1;
import agi.foundation.access.ILinkService;
import agi.foundation.celestial.CentralBodiesFacet;
import agi.foundation.celestial.EarthCentralBody;
import agi.foundation.communications.Signal;
import agi.foundation.communications.SignalCollection;
import agi.foundation.communications.signalpropagation.SimpleSatcomAtmosphericAttenuationModel;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.ILocationPointService;
import agi.foundation.geometry.LinkDelayEvaluator;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.VectorDisplacement;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.Duration;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.List;

/** Prints the attenuation of a 10 GHz signal on a link between a ground station and a fixed point 500 km up. */
public final class LinkAttenuationExample {
    /**
     * Shared by the Site constructor, which needs the Earth's shape, and by the point evaluators,
     * which report the Earth's fixed frame.
     */
    private static final EarthCentralBody EARTH = CentralBodiesFacet.getFromContext().getEarth();

    public static void main(String[] args) {
        Site ground = new Site(0.0, 0.0, 0.0);
        // Arguments are longitude and latitude in degrees, then height in metres, so the relay is
        // 500000 m above 2° E, 3° N.
        Site relay = new Site(2.0, 3.0, 500000.0);
        // The relay is the transmitter and the ground site is the receiver.
        Link link = new Link(relay, ground);

        // The last two arguments lie 5 MHz either side of 10 GHz.
        Signal signal = new Signal(10e9, 1.0, 10e9 - 5e6, 10e9 + 5e6);
        SignalCollection received = new SimpleSatcomAtmosphericAttenuationModel()
                .getSignalPropagator(new EvaluatorGroup(), link)
                .propagate(new JulianDate(2451545, 0.0), new SignalCollection(List.of(signal)));
        // Only the first propagated signal is read; if the collection came back empty, next()
        // would throw NoSuchElementException.
        double gain = received.iterator().next().getPower() / signal.getPower();
        // Converts the power ratio to a loss in dB: a gain of 0.5 prints 3.0103 dB, and a gain of
        // 1 prints 0.0000 dB.
        System.out.printf("Attenuation of a 10 GHz signal on the link: %.4f dB%n", -10.0 * Math.log10(gain));
    }

    /** A place fixed on the Earth. */
    private static final class Site implements IServiceProvider, ILocationPointService {
        /**
         * Computed once in the constructor; every evaluator made later returns this same value.
         */
        private final Cartesian m_position;

        Site(double longitudeDegrees, double latitudeDegrees, double height) {
            // Cartographic takes radians, so the degree arguments are converted first.
            m_position = EARTH.getShape().cartographicToCartesian(
                    new Cartographic(Math.toRadians(longitudeDegrees), Math.toRadians(latitudeDegrees), height));
        }

        @Override
        public Object getService(Class<?> serviceType) {
            // Returns this site for any type it implements, such as ILocationPointService, and
            // null for any other type.
            return serviceType.isInstance(this) ? this : null;
        }

        @Override
        public Point getLocationPoint() {
            return new Point() {
                @Override
                public PointEvaluator getEvaluator(EvaluatorGroup group) {
                    return new PointEvaluator(group) {
                        @Override
                        public Motion1<Cartesian> evaluate(JulianDate date, int order) {
                            // Order 0 yields the position alone; any higher order yields the
                            // position plus a zero velocity and no further derivatives.
                            return new Motion1<>(order == 0 ? new Cartesian[] { m_position } : new Cartesian[] { m_position, new Cartesian() });
                        }

                        @Override
                        public ReferenceFrame getDefinedInFrame() {
                            // Must match the frame of m_position, which came from the Earth's
                            // shape.
                            return EARTH.getFixedFrame();
                        }

                        @Override
                        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consideredIntervals) {
                            // The point can be evaluated at every date, so the considered
                            // intervals come back unchanged.
                            return consideredIntervals;
                        }

                        @Override
                        public boolean isAvailable(JulianDate date) {
                            return true;
                        }

                        @Override
                        public boolean getIsTimeVarying() {
                            // False because the position never changes with the date.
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
                            // Returns this same instance; the evaluator has no state of its own to
                            // copy.
                            return this;
                        }
                    };
                }
            };
        }
    }

    /** A link without light-time delay from a transmitter to a receiver. */
    private static final class Link implements IServiceProvider, ILinkService {
        private final Site m_transmitter;
        private final Site m_receiver;

        Link(Site transmitter, Site receiver) {
            m_transmitter = transmitter;
            m_receiver = receiver;
        }

        @Override
        public Object getService(Class<?> serviceType) {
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

        @Override
        public VectorDisplacement getTransmitterDisplacementRelativeToReceiver() {
            // The two displacements take the same two points in swapped order.
            return new VectorDisplacement(m_receiver.getLocationPoint(), m_transmitter.getLocationPoint());
        }

        @Override
        public VectorDisplacement getReceiverDisplacementRelativeToTransmitter() {
            return new VectorDisplacement(m_transmitter.getLocationPoint(), m_receiver.getLocationPoint());
        }

        @Override
        public LinkDelayEvaluator getOffsetToTransmissionTimeEvaluator(EvaluatorGroup group) {
            // A new NoDelay is built on each call; both offset evaluators report zero seconds.
            return new NoDelay(group);
        }

        @Override
        public LinkDelayEvaluator getOffsetToReceptionTimeEvaluator(EvaluatorGroup group) {
            return new NoDelay(group);
        }
    }

    /**
     * Link delay of zero seconds at every date, with no state of its own.
     */
    private static final class NoDelay extends LinkDelayEvaluator {
        NoDelay(EvaluatorGroup group) {
            super(group);
        }

        @Override
        public Duration evaluate(JulianDate date) {
            return Duration.fromSeconds(0.0);
        }

        @Override
        public TimeIntervalCollection getAvailability(TimeIntervalCollection consideredIntervals, TimeIntervalCollection finalPointAvailability) {
            // The result is available only where the considered intervals and the end point's
            // availability overlap.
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
