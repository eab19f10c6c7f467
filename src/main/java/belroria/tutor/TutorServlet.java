/*
 * Answers GET requests by forwarding to a fixed tutor page; the problem index taken from the URI
 * is only printed.
 */
package belroria.tutor;

import belroria.BelroRiaLogger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TutorServlet extends HttpServlet
{
    protected void doGet(HttpServletRequest req,
            HttpServletResponse resp) throws ServletException,
            IOException
    {
        // For example /tutor/12 splits into "", "tutor", "12", so the index is "12"; split drops
        // trailing empty parts, so /tutor/12/ gives the same.
        String[] requestParts = req.getRequestURI().split("/");
        String problemIndex = requestParts[requestParts.length - 1];
        
        try
        {
            req.getRequestDispatcher("/tutor_templates/tutor_ajax/index.html").forward(req,
                    resp);
        }
        catch (Exception e)
        {
            BelroRiaLogger.logMessage(e, "Could not redirect to collaboration session");
        }
        

        System.out.println("Loading solution: " + problemIndex);
    }
}
