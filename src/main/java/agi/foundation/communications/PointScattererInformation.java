package agi.foundation.communications;

import agi.foundation.time.JulianDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An immutable record of one scattering event, attached to a signal inside a {@link PointScattererInformationCollection}.
 */
public final class PointScattererInformation {
    /**
     * Records a scattering event.
     * @param time The time of the event.
     * @param identifier The identifier of the scatterer.
     * @param additionalData The signal data of the frequency band that scattered the signal (copied), or null.
     */
    public PointScattererInformation(JulianDate time, SignalIdentifier identifier, Iterable<?> additionalData) {
        m_time = time;
        m_identifier = identifier;
        if (additionalData == null) {
            m_additionalData = null;
        } else {
            ArrayList<Object> data = new ArrayList<Object>();
            for (Object datum : additionalData) {
                data.add(datum);
            }
            m_additionalData = Collections.unmodifiableList(data);
        }
    }

    private final JulianDate m_time;
    private final SignalIdentifier m_identifier;
    private final List<Object> m_additionalData;
}
