package agi.foundation.access;

/**
 * The direction of the links to find at a node of a {@link LinkGraph}.
 */
public enum LinkGraphDirection
{
    /** The links whose receiver is the node. */
    RECEIVE,

    /** The links whose transmitter is the node. */
    TRANSMIT
}
