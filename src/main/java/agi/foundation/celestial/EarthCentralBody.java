/*
 * Defines the Earth as the one concrete central body shown, giving it an ellipsoid shape at
 * construction; its fixed frame is built by the base class, and copies share that frame through
 * the copy context.
 */
package agi.foundation.celestial;

import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * The Earth, with the WGS 84 ellipsoid as its shape. Obtained from {@link CentralBodiesFacet#getEarth()}.
 */
public final class EarthCentralBody extends CentralBody {
    EarthCentralBody() {
        m_shape = new Ellipsoid(new Cartesian(6378137.0, 6378137.0, 6356752.314245));
    }

    private EarthCentralBody(@Nonnull EarthCentralBody existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
    }

    @Override
    public Object clone(CopyContext context) {
        return new EarthCentralBody(this, context);
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other) {
        // Sameness rests on the identity of the fixed frame, not its content, so a copy whose
        // context maps the frame to a new instance differs from its source.
        return other instanceof EarthCentralBody && ((EarthCentralBody) other).getFixedFrame() == getFixedFrame();
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // The fixed constant ties the hash to this class on top of the base definition.
        return HashCode.combine(399513877, super.computeCurrentDefinitionHashCode());
    }
}
