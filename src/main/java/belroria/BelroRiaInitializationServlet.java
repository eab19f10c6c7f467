/*
 * Startup servlet that prepares the configured data source and logs completion. Once per loaded
 * class it sets headless AWT mode, registers the log listener and starts the collaboration
 * watchers. Its service method reports when that one-time setup ran.
 */
package belroria;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import sb.logger.SbLogger;

import belroria.collab.CollabSessionManager;

public class BelroRiaInitializationServlet extends HttpServlet {

	static String __initedwhen;
	
	@Override
	public void init(ServletConfig arg0) throws ServletException {
		super.init(arg0);
		
		try {
			// Only forces the data source to be created; a failure is printed and startup
			// continues.
			BelroRiaProperties.getInstance().getDataSourceObject();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Logger logger = Logger.getLogger(this.getClass().getName());
		logger.info("Belroria Server Initialization complete!");
		
        // The static timestamp guards the one-time setup, so a second init in the same class
        // loader neither adds another listener nor starts the watchers again.
        if(__initedwhen == null) {
            __initedwhen = new Date().toString();
            System.setProperty("java.awt.headless", "true");
            SbLogger.addLogListener(new BelroRiaLogListener());
            SbLogger.postMessage("Belroria Servlet Initialized");
            CollabSessionManager.startWatchers();
        }
	}

	@Override
    public void service(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
    {
        res.setContentType("text/html");
        PrintWriter pw = res.getWriter();
        pw.write("Belroria Servlet Initialized: " + __initedwhen);
    }
	
	}
