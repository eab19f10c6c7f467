/*
 * Records visit data through the logger on GET requests. A request with type index logs whether
 * JavaScript was on, and any other type value logs nothing. A request without type must carry a
 * non-empty pid; then id, remote IP, pid and ads go to saveTrackingData, which writes them as one
 * tab-separated log line. Every request answers OK except a tracking request without a pid.
 */
package belroria.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Servlet which logs various tracker data
 * 
 *
 */
public class BelroriaTracker extends HttpServlet {
    
    Logger _logger = LoggerFactory.getLogger(BelroriaTracker.class);
    
    public BelroriaTracker() {
        super();
    }
    
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
        
        String type = req.getParameter("type");
        if(type != null) {
            if(type.equals("index")) {
                String jsEnabled = req.getParameter("js");
                _logger.info("Home Page Visit: JavaScript=" + jsEnabled);
            }
        }
        else {
        
            // ignore blanks
            String pid = req.getParameter("pid");
            // Returning before the write leaves the response body empty.
            if(pid == null || pid.length() == 0)
                return;
            
            String id = req.getParameter("id");
            String ip = req.getRemoteAddr();            
        
            String ads = req.getParameter("ads");
            
            // track this
            saveTrackingData(id,ip,pid,ads);
        }
        res.getWriter().write("OK");
    }

    private void saveTrackingData(String id, String ipAddress, String pid, String ads) {
        
        // for now, log it
        _logger.info(id + "\t" + ipAddress + "\t" + pid + "\t" + ads);
    }
}
