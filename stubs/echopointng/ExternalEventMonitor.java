/*
 * Stand-in for EchoPointNG (echopointng.*, not served by any registry): written
 * from its callers in belroria.echo2 and built on Echo2 2.1.1.
 */
package echopointng;

import echopointng.externalevent.ExternalEvent;
import echopointng.externalevent.ExternalEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.TaskQueueHandle;
import nextapp.echo2.webcontainer.ContainerInstance;
import nextapp.echo2.webrender.Connection;
import nextapp.echo2.webrender.Service;
import nextapp.echo2.webrender.UserInstance;
import nextapp.echo2.webrender.WebRenderServlet;

/**
 * Delivers the parameters of external HTTP requests to an application that
 * is already running in the browser session.
 * <p>
 * Echo2 itself only exposes the parameters of the request that created the
 * application (ContainerContext.getInitialRequestParameterMap()); later plain
 * GETs to the servlet in the same session just redraw the running
 * application. This monitor therefore registers an Echo2 service
 * ({@link #SERVICE_ID}) with the Echo2 service registry. A request such as
 * <pre>
 *   &lt;servlet-uri&gt;?serviceId=echopointng.ExternalEvent&amp;goto=abc_1_2
 * </pre>
 * made with the same session cookie is answered with "204 No Content" (the
 * browser stays on its current page), and its parameters (without
 * {@code serviceId}) are queued on an Echo2 task queue of every monitor in
 * that session's component tree. The Echo2 client polls for queued tasks
 * while a monitor is on screen, so the listeners run on the application's
 * thread at the next poll, and their screen changes are rendered then.
 * <p>
 * Server code may also raise an event directly with
 * {@link #fireExternalEvent(Map)}.
 * <p>
 * The component itself renders as an empty Echo2 Label (no custom peer is
 * needed).
 */
public class ExternalEventMonitor extends Label {

    private static final long serialVersionUID = 1L;

    /** Echo2 service id that external requests must carry as {@code serviceId}. */
    public static final String SERVICE_ID = "echopointng.ExternalEvent";

    static {
        try {
            WebRenderServlet.getServiceRegistry().add(ExternalEventService.INSTANCE);
        } catch (IllegalArgumentException alreadyRegistered) {
            // registered by an earlier load of this class; nothing to do
        }
    }

    private TaskQueueHandle taskQueue;

    public ExternalEventMonitor() {
        super();
    }

    public void addExternalEventListener(ExternalEventListener listener) {
        getEventListenerList().addListener(ExternalEventListener.class, listener);
    }

    /**
     * Raises an external event with the given parameters on every listener,
     * on the calling thread (which should be the application's thread).
     *
     * @param parameters name to String[] or String; may be null
     */
    public void fireExternalEvent(Map parameters) {
        if (!hasEventListenerList()) {
            return;
        }
        EventListener[] listeners = getEventListenerList().getListeners(ExternalEventListener.class);
        if (listeners.length == 0) {
            return;
        }
        ExternalEvent event = new ExternalEvent(this, parameters);
        for (int i = 0; i < listeners.length; i++) {
            ((ExternalEventListener) listeners[i]).externalEvent(event);
        }
    }

    /**
     * Opens this monitor's task queue when it joins a registered hierarchy.
     */
    public void init() {
        super.init();
        ApplicationInstance app = getApplicationInstance();
        if (app != null && taskQueue == null) {
            taskQueue = app.createTaskQueue();
        }
    }

    /**
     * Closes the task queue when the monitor leaves the hierarchy, so the
     * client stops polling for it.
     */
    public void dispose() {
        ApplicationInstance app = getApplicationInstance();
        if (app != null && taskQueue != null) {
            app.removeTaskQueue(taskQueue);
        }
        taskQueue = null;
        super.dispose();
    }

    /**
     * Queues an event for the application thread. Called by the service while
     * it holds the user instance's lock.
     */
    private void enqueue(final Map parameters) {
        ApplicationInstance app = getApplicationInstance();
        if (app == null || taskQueue == null) {
            return;
        }
        app.enqueueTask(taskQueue, new Runnable() {
            public void run() {
                fireExternalEvent(parameters);
            }
        });
    }

    private static void collectMonitors(Component component, List found) {
        if (component instanceof ExternalEventMonitor) {
            found.add(component);
        }
        Component[] children = component.getComponents();
        for (int i = 0; i < children.length; i++) {
            collectMonitors(children[i], found);
        }
    }

    /**
     * The Echo2 service that receives external requests (see class comment).
     */
    private static final class ExternalEventService implements Service {

        static final ExternalEventService INSTANCE = new ExternalEventService();

        public String getId() {
            return SERVICE_ID;
        }

        public int getVersion() {
            return DO_NOT_CACHE;
        }

        public void service(Connection conn) throws IOException {
            Map parameters = new LinkedHashMap(conn.getRequest().getParameterMap());
            parameters.remove(WebRenderServlet.SERVICE_ID_PARAMETER);

            UserInstance userInstance = conn.getUserInstance();
            if (userInstance instanceof ContainerInstance) {
                // Echo2's synchronize service holds this lock while it runs
                // application code, so the component tree is stable here.
                synchronized (userInstance) {
                    ApplicationInstance app = ((ContainerInstance) userInstance).getApplicationInstance();
                    if (app != null && app.getDefaultWindow() != null) {
                        List monitors = new ArrayList();
                        collectMonitors(app.getDefaultWindow(), monitors);
                        for (Iterator it = monitors.iterator(); it.hasNext();) {
                            ((ExternalEventMonitor) it.next()).enqueue(parameters);
                        }
                    }
                }
            }
            conn.getResponse().setStatus(HttpServletResponse.SC_NO_CONTENT);
        }
    }
}
