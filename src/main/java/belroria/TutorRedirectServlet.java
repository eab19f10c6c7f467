package belroria;

import belroria.solution.Solution;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sb.util.SbFile;
import sb.util.SbMessage;

/**
 * TutorRedirectServlet:  writes the <code>index.html</code> tutor page of the solution
 * given by the <em>index</em> parameter, read from the solution image directory.
 * On error the request is forwarded to the error page.
 */
public class TutorRedirectServlet extends HttpServlet {
	public void init() {
	}

	/** doGet
	 * @param request
	 * @param response
	 * @throws IOException
	 * @throws ServletException
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// GET requests are handled exactly like POST.
		doPost(request, response);
	}

	/** doPost
	 * @param request
	 * @param response
	 * @throws IOException
	 * @throws ServletException
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		String sProblemIndex = "";

		try {
			response.setContentType("text/html");

			sProblemIndex = request.getParameter("index");
			// A missing or empty index is reported through the error page.
			if (sProblemIndex == null || sProblemIndex.length() == 0)
				throw new BelroRiaException("'index' must be specified");

			String sPath = BelroRiaProperties.getInstance().getSoulutionImageDir();
			Solution solution = SolutionManager.getSolution(sProblemIndex);
			// Built as image dir/solution path/index/index.html, e.g. "/img", "p" and "42" give
			// "/img/p/42/index.html".
			sPath += "/" + solution.getSolutionPath() + "/" + sProblemIndex + "/index.html";
			SbFile file = new SbFile(sPath);
			response.getWriter().write(file.getFileContents().toString("\n"));
			response.setContentType("text/html");
			response.flushBuffer();
		} catch (Exception e) {
			SbMessage.println("Error occured in TutorRedirectServlet:  forwarding to hm_errorpage.jsp");
			e.printStackTrace();
			// The standard JSP exception attribute, so the error page can read the exception.
			request.setAttribute("javax.servlet.jsp.jspException", e);
			RequestDispatcher reqDispErr = getServletContext().getRequestDispatcher("/system/hm_errorpage.jsp");
			reqDispErr.forward(request, response);
		}
	}
}
