/*
 * Stand-in for EchoPointNG (echopointng.*, not served by any registry): written
 * from its callers in belroria.echo2 and built on Echo2 2.1.1.
 */
package echopointng.externalevent;

import java.io.Serializable;
import java.util.EventListener;

/**
 * Receives the URL parameters of an external request delivered through an
 * {@link echopointng.ExternalEventMonitor}.
 */
public interface ExternalEventListener extends EventListener, Serializable {

    public void externalEvent(ExternalEvent event);
}
