package agi.foundation.communications;

import agi.foundation.IServiceProvider;

/**
 * A service of a signal propagation graph that restricts it to a single path.
 */
public interface ISignalPropagationPathService {
    /**
     * Gets the link of the path that ends at {@code receiver}, or null when there is none.
     * @param receiver The receiving node.
     */
    IServiceProvider findLinkForReceiver(IServiceProvider receiver);
}
