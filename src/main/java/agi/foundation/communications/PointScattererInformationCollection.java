package agi.foundation.communications;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObjectCollection;

import javax.annotation.Nonnull;

/**
 * The scattering events a signal went through, in order; attached to the signal as data.
 */
public final class PointScattererInformationCollection extends DefinitionalObjectCollection<PointScattererInformation> {
    /**
     * Creates an empty collection.
     */
    public PointScattererInformationCollection() {
    }

    private PointScattererInformationCollection(@Nonnull PointScattererInformationCollection existingInstance, @Nonnull CopyContext context) {
        super(existingInstance, context);
    }

    @Override
    public Object clone(CopyContext context) {
        return new PointScattererInformationCollection(this, context);
    }
}
