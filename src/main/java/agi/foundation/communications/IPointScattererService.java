package agi.foundation.communications;

import agi.foundation.communications.antennas.ISignalTransmissionService;

/**
 * A service of an object that scatters incident signals at a point.
 */
public interface IPointScattererService extends ISignalTransmissionService, IIdentifiableTransmitterService {
}
