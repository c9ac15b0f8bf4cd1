package agi.foundation.communications;

import agi.foundation.IServiceProvider;
import agi.foundation.access.LinkGraph;

import javax.annotation.Nonnull;

/**
 * The graph of links along which signals propagate.
 */
public class SignalPropagationGraph implements IServiceProvider {
    /**
     * Creates an empty graph.
     */
    public SignalPropagationGraph() {
        m_linkGraph = new LinkGraph();
    }

    /**
     * Adds a link to the graph.
     * @param link The link; it must provide {@link agi.foundation.access.ILinkService}.
     */
    public void addLink(IServiceProvider link) {
        m_linkGraph.addLink(link);
    }

    /**
     * Gets the graph of the added links.
     */
    @Nonnull
    public final LinkGraph getLinkGraph() {
        return m_linkGraph;
    }

    /**
     * Gets a service of the graph; a plain graph provides none and returns null.
     * @param serviceType The type of the service.
     */
    @Override
    public Object getService(Class<?> serviceType) {
        return null;
    }

    @Nonnull private final LinkGraph m_linkGraph;
}
