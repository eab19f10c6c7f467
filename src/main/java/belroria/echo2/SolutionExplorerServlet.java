/*
 * Creates a new SolutionExplorerApplication for each user session and gives static access to the
 * application and cookies of the session handling the current request. Both helpers rely on
 * ApplicationInstance.getActive, so they work only on a thread where Echo2 has set an active
 * application. getApp also throws a ClassCastException if that application is of another type.
 */
package belroria.echo2;

import javax.servlet.http.Cookie;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.webcontainer.ContainerContext;
import nextapp.echo2.webcontainer.WebContainerServlet;

/**
 * Servlet hosting the Solution Explorer application
 */
public class SolutionExplorerServlet extends WebContainerServlet {

    public ApplicationInstance newApplicationInstance() {
        return new SolutionExplorerApplication();
    }
    
    public static SolutionExplorerApplication getApp() {
        return (SolutionExplorerApplication)ApplicationInstance.getActive();
    }
    
    public static Cookie[] getCookies() {
        // Cookies are read from the container context of the active application.
        ContainerContext containerContext = (ContainerContext) getApp().getContextProperty(ContainerContext.CONTEXT_PROPERTY_NAME);
        return containerContext.getCookies();
    }
}
