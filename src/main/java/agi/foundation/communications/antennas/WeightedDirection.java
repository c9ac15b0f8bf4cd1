package agi.foundation.communications.antennas;

/**
 * A direction with a weight, as evaluated by a {@link DirectionsEvaluator}.
 */
public final class WeightedDirection {
}
