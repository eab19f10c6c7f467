/*
 * Servlet context listener whose only work is printing one line to standard output when the web
 * application starts and when it stops.
 */
package belroria.taglib.gt;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class GenericTextbookListener implements ServletContextListener {

    public GenericTextbookListener() {}
    public void contextInitialized(ServletContextEvent event)  { 
     System.out.println("Contesxt initialized");
    }
    public void contextDestroyed(ServletContextEvent event)  { 
      System.out.println("Context destroyed");
    }
}
