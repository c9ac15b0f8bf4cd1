package agi.foundation.access;

import agi.foundation.IServiceProvider;
import agi.foundation.compatibility.ArgumentNullException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A set of links, searchable by the objects at their ends.
 */
public class LinkGraph
{
    private final List<IServiceProvider> m_links = new ArrayList<IServiceProvider>();

    /**
     * Initializes an empty graph.
     */
    public LinkGraph()
    {
    }

    /**
     * Adds a link to the graph (once; adding the same instance again does nothing).
     *
     * @param link The link, which must provide {@link ILinkService}.
     */
    public void addLink(IServiceProvider link)
    {
        if (link == null)
        {
            throw new ArgumentNullException("link");
        }
        LinkHelper.getLinkService(link);
        if (!m_links.contains(link))
        {
            m_links.add(link);
        }
    }

    /**
     * Finds the links that have {@code node} at the given end.
     *
     * @param node      The object at the end of the links.
     * @param direction {@link LinkGraphDirection#RECEIVE} for the links received by the node,
     *                  {@link LinkGraphDirection#TRANSMIT} for the links transmitted by it.
     * @return The links (an empty array when there are none).
     */
    @Nonnull
    public IServiceProvider[] findAllLinksAtNode(IServiceProvider node, LinkGraphDirection direction)
    {
        List<IServiceProvider> found = new ArrayList<IServiceProvider>();
        for (IServiceProvider link : m_links)
        {
            ILinkService service = LinkHelper.getLinkService(link);
            IServiceProvider end = direction == LinkGraphDirection.RECEIVE ? service.getReceiver() : service.getTransmitter();
            if (end == node)
            {
                found.add(link);
            }
        }
        return found.toArray(new IServiceProvider[found.size()]);
    }
}
