/*
 * Serves the processed HTML of one solution, or a redirect to its tutor page, handling GET and
 * POST the same way. doPost requires pid and fills tutor and template from the BelroRiaProperties
 * defaults when they are absent. It can flush the SolutionManager cache, then either redirects or
 * asks Solution.getProcessedHTML for the page. Errors are written to the response, posted to
 * SbLogger and rethrown as ServletException, and the writer is closed in finally.
 */
package belroria.servlet;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.ProblemID;
import belroria.SolutionManager;
import belroria.solution.Solution;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sb.logger.SbLogger;
import sb.util.SbUtilities;

@SuppressWarnings("all")
public class SolutionServlet extends HttpServlet {

	public SolutionServlet() {
	}

	public void init() throws ServletException {
	}
	
	protected void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, java.io.IOException {

		doPost(req,res);
    }
	
	/**
	 * Based on the request parameters, this will return processed Solution HTML
	 * built from the given template and tutor.
	 * 
	 * 
	 * <p>Required Parameters:
	 * pid
	 */
    protected void doPost(HttpServletRequest req, HttpServletResponse res)
    	throws ServletException, java.io.IOException {
        
        PrintWriter writer=null;
        try {
            writer = res.getWriter();
            
            res.setContentType("text/html");
            
            String guid = req.getParameter("pid");
            
            // A missing pid throws before any other parameter is read.
            if(guid == null)
                throw new BelroRiaException("'pid' must be specified");
            
            boolean redirect = SbUtilities.getBoolean(req.getParameter("r"));
            
            String tutor = req.getParameter("tutor");
            if (tutor == null) {
                tutor = BelroRiaProperties.getInstance().getDefaultTutorVelocityTemplate();
            }
            
            String template = req.getParameter("template");
            if(template == null) {
                template = BelroRiaProperties.getInstance().getDefaultBelroriaTutorTemplate();
            }
            
            // problem_statement is optional and is passed to getProcessedHTML as it is, null
            // included.
            String probStat = req.getParameter("problem_statement");
   
            // Any flush value, even an empty one, clears the cache, and it does so before the
            // redirect check, so the flush also happens when r is set.
            if(req.getParameter("flush") != null) {
                SolutionManager.flushCache();
            }
                 
            // With r true the pid is parsed into a ProblemID and the client is sent to the tutor
            // path with its GUID; no HTML is built, and finally still closes the writer.
            if(redirect) {
                // generate a link to this solution and redirect to it
                ProblemID pid = new ProblemID(guid);

                String redirectTo = "/tutor/?pid=" + pid.getGUID();
                
                res.sendRedirect(redirectTo);
                
                return;
            }
            
            SbUtilities.getBoolean(req.getParameter("httpbase"));
                            
            // now get the data
            String html=Solution.getProcessedHTML(guid, template, tutor, probStat, true);
            
            writer.println(html);
        }
        catch(Exception e) {
            writer.println(e.getMessage());
            SbLogger.postMessage(e);
            throw new ServletException(e);
        }
        finally {
            if(writer != null)
                writer.close();
        }
	}

}
