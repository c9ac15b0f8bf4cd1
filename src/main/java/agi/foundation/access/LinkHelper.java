package agi.foundation.access;

import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.TypeLiteral;
import agi.foundation.infrastructure.ServiceHelper;

/**
 * Helper methods for links.
 */
public final class LinkHelper
{
    private LinkHelper()
    {
    }

    /**
     * Gets the {@link ILinkService} of a link.
     *
     * @param link The link.
     * @return The link service.
     * @throws IllegalStateException when the link is null or does not provide the service.
     */
    public static ILinkService getLinkService(IServiceProvider link)
    {
        return getLinkService(link, Localization.getLinkNotALink());
    }

    /**
     * Gets the {@link ILinkService} of a link.
     *
     * @param link             The link.
     * @param exceptionMessage The message of the exception thrown when the service is absent.
     * @return The link service.
     * @throws IllegalStateException when the link is null or does not provide the service.
     */
    public static ILinkService getLinkService(IServiceProvider link, String exceptionMessage)
    {
        return ServiceHelper.getService(new TypeLiteral<ILinkService>() {}, link, exceptionMessage);
    }
}
