package agi.foundation.access;

/**
 * The end of a link: the receiver or the transmitter.
 */
public enum LinkRole
{
    /** The receiving end of the link. */
    RECEIVER,

    /** The transmitting end of the link. */
    TRANSMITTER
}
