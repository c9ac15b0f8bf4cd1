package agi.foundation.coordinates;

/** A matrix of complex numbers (the element weights of a beamformer). */
public final class ComplexMatrix {
}
