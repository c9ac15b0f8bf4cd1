package agi.foundation.communications.signalpropagation;

/**
 * The dominant propagation mode found by TIREM for a path.
 */
public enum TiremPropagationMode {
    /** Line of sight. */
    LINE_OF_SIGHT,
    /** Diffraction over the terrain. */
    DIFFRACTION,
    /** Tropospheric scatter. */
    TROPOSPHERIC_SCATTER
}
