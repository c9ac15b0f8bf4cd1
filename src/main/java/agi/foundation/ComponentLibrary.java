package agi.foundation;

import javax.annotation.Nonnull;

/**
 * A licensed library of components; unlicensed until licensed.
 */
public final class ComponentLibrary
{
    private ComponentLibrary(@Nonnull String name)
    {
        m_name = name;
    }

    /**
     * Gets the Communications library.
     *
     * @return The Communications library.
     */
    @Nonnull
    public static ComponentLibrary getCommunications()
    {
        return s_communications;
    }

    /**
     * Returns when the library is licensed, throws otherwise.
     *
     * @throws IllegalStateException When the library is not licensed.
     */
    public void validateLicense()
    {
        if (!m_isLicensed)
        {
            throw new IllegalStateException("The " + m_name + " library is not licensed.");
        }
    }

    /**
     * Licenses or unlicenses the Communications library (the only switch; for tests).
     *
     * @param licensed Whether the library is licensed.
     */
    static void setCommunicationsLicensed(boolean licensed)
    {
        s_communications.m_isLicensed = licensed;
    }

    @Nonnull
    private final String m_name;
    private volatile boolean m_isLicensed;

    private static final ComponentLibrary s_communications = new ComponentLibrary("Communications");
}
