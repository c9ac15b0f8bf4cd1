package agi.foundation.geometry;

/**
 * A reference frame: an origin point and a set of axes. The origin is expressed in a parent frame;
 * the origin of a root frame evaluates to zero in the frame itself.
 */
public class ReferenceFrame {
    private final Point m_origin;
    private final Axes m_axes;

    /**
     * Initializes a new instance.
     * @param origin The origin of the frame.
     * @param axes The axes of the frame.
     */
    public ReferenceFrame(Point origin, Axes axes) {
        m_origin = origin;
        m_axes = axes;
    }

    /**
     * Gets the origin of the frame.
     */
    public final Point getOrigin() {
        return m_origin;
    }

    /**
     * Gets the axes of the frame.
     */
    public final Axes getAxes() {
        return m_axes;
    }
}
