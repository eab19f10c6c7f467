package belroria;

import belroria.solution.Solution;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sb.util.SbException;
import sb.util.SbMessage;

/** BelroRiaServlet
 *
 */
public class BelroRiaServlet extends HttpServlet {

	public BelroRiaServlet() {

	}

	/**
	 * The properties file is named by the PropertyFile init parameter. A data source failure is
	 * only printed, so the servlet still comes up.
	 */
	public void init() {

		try {

			// At application startup, load the properties for this application instance
			//
			ServletConfig configParams = this.getServletConfig();

			String sPropertyFile = configParams.getInitParameter("PropertyFile");
			BelroRiaProperties.getNewInstance(sPropertyFile);

			try {
				// this will initialize the DataSource
				BelroRiaProperties.getInstance().getDataSourceObject();
			} catch(SbException se) {
				se.printStackTrace();
			}
			System.out.println("[BelroRiaServlet] Initialized (" + sPropertyFile + ")");

		} catch(BelroRiaException hme) {
			SbMessage.println("Error initializing BelroRiaServlet");
		}
	}

	/**
	 * Handle GET method.  Simply turn it to a POST for consistancy
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

		this.doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

		PrintWriter pwOut = null;
		String sRequest = "";
		String sProblemIndex = "";

		try {

			// Get the parameters from the request object.  Do not get the smartParameters,
			// but leave this up to the jsp page.
			//
			String sPage = request.getParameter("page");

			// A request without a page parameter goes to the error page.
			if(sPage == null || sPage.length() == 0) {
				throw new SbException("The page attribute must be specified");
			}

			// get the solution needed.  put the solution object
			// returned in the request object so the jsp can display
			// it
			sProblemIndex = request.getParameter("index");
			// The solution attribute is set only when an index is given, so the page must cope
			// with its absence.
			if(sProblemIndex != null && sProblemIndex.length() > 0) {
				Solution solution = SolutionManager.getSolution(sProblemIndex);
				request.setAttribute("solution", solution);
			}

			// forward to the requested jsp
			String sPath = "/" + sPage;
			// Checked before dispatching so the forward cannot leave the context root or reach
			// WEB-INF or META-INF.
			if(!isForwardablePage(sPath)) {
				throw new SbException("The page attribute does not name a public page: " + sPage);
			}
			RequestDispatcher reqDisp = getServletContext().getRequestDispatcher(sPath);
			reqDisp.forward(request, response);
		} catch(Exception e) {
			// Any failure, including a rejected page, forwards to hm_errorpage.jsp with the
			// exception under the standard JSP exception attribute.
			SbMessage.println("Error occured in BelroRiaServlet:  forwarding to hm_errorpage.jsp");
			e.printStackTrace();
			// Put the original exception in, so the error page can dump it.
			request.setAttribute("javax.servlet.jsp.jspException", e);
			// forward to error page
			RequestDispatcher reqDispErr = getServletContext().getRequestDispatcher("/hm_errorpage.jsp");
			reqDispErr.forward(request, response);
		}
	}  // doPost

	/**
	 * A page may be any resource of the web application that stays inside the
	 * context root and outside the WEB-INF and META-INF folders.
	 */
	private static boolean isForwardablePage(String sPath) {
		int iQuery = sPath.indexOf('?');
		// The query string is cut off and backslashes count as separators, so "\WEB-INF" is caught
		// as well.
		String sPathOnly = (iQuery >= 0 ? sPath.substring(0, iQuery) : sPath).replace('\\', '/');
		int iDepth = 0;
		for (String sSeg : sPathOnly.split("/")) {
			// Path parameters are stripped, so "WEB-INF;x" still matches.
			int iParam = sSeg.indexOf(';');
			if (iParam >= 0) {
				sSeg = sSeg.substring(0, iParam);
			}
			if (sSeg.length() == 0 || sSeg.equals(".")) {
				continue;
			}
			// ".." goes up one level, and going above the root rejects the path, e.g.
			// "/a/../../x". "/a/../WEB-INF" returns to depth 0 and is then rejected below.
			if (sSeg.equals("..")) {
				if (--iDepth < 0) {
					return false;
				}
				continue;
			}
			// Case-insensitive, and only at the root: "/docs/WEB-INF/x" is allowed.
			if (iDepth == 0 && (sSeg.equalsIgnoreCase("WEB-INF") || sSeg.equalsIgnoreCase("META-INF"))) {
				return false;
			}
			iDepth++;
		}
		return true;
	}


}  // class BelroRiaServlet
