/*
 * Serves a stored session resource as image/png. It reads resource_id from the request, loads the
 * bytes through CollabSessionResourceManager.getResourceImage and writes them to the response
 * body.
 */
package belroria.collab.resource;

import belroria.BelroRiaException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sb.util.SbUtilities;

public class CollabResourceServlet extends HttpServlet {

    byte[] _byteImage;
    
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
	try {
		res.setContentType( "image/png");

		// The parameter is converted by SbUtilities.getInt, and the check below rejects a result
		// of 0.
		int resourceId = SbUtilities.getInt(req.getParameter("resource_id"));

		if(resourceId == 0)
			throw new BelroRiaException("'resource_id' must be set");

		res.getOutputStream().write(CollabSessionResourceManager.getInstance().getResourceImage(resourceId));

	} catch(Exception e) {
	    // Every failure, including a zero id or an unknown id, reaches the client as a
	    // ServletException.
	    throw new ServletException("Could not retieve resource", e);
	}
    }    
}
