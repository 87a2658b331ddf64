/*
 * A ProxySelector that sends every non-null URI direct: it returns a one-element list holding
 * Proxy.NO_PROXY and ignores connection failures. A null URI throws IllegalArgumentException.
 * INSTANCE lets callers share one selector.
 */
package app.net.proxy;

import java.util.Collections;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

public final class NoProxySelector extends ProxySelector {
    public static final NoProxySelector INSTANCE = new NoProxySelector();

    @Override
    public final List select(URI uri){
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null");
        } else {
            return Collections.singletonList(Proxy.NO_PROXY);
        }
    }

    @Override
    public final void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
    }
}
