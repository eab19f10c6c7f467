package belroria.solution.writer;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.solution.SolutionParts;

import java.sql.Connection;

import sb.util.SbUtilities;

/** SolutionHTMLCreatorImplJSP creates the HTML that is deployed to the client.
 * 
 * It does this by requesting the tutor JSP page for the solution from the web server
 * and using the response as the main HTML.
 */

public class SolutionHTMLCreatorImplJSP implements SolutionHTMLCreator {

    String _solutionTemplate;
    String _tutor;
    
    /**
     * 
     * @throws BelroRiaException
     */
    public SolutionHTMLCreatorImplJSP() throws BelroRiaException {
        // Defaults to the "template" solution template and the tutor2/tutor.jsp page.
        this("template", "tutor2/tutor.jsp");
    }
    
    public SolutionHTMLCreatorImplJSP(String solutionTemplate,
    		String tutor) throws BelroRiaException {
        try {
        	_solutionTemplate = solutionTemplate;
        	_tutor = tutor;
        } catch (Exception e) {
            throw new BelroRiaException(e, "Could not initialize JSP template reader");
        }
    }
    
    public void close() {
    }
    
    @Override
    public SolutionParts getSolutionHTML(Connection conn, TutorProperties tutorProps, 
    		String guid) throws BelroRiaException {
        try { 
        	String html = null;
        	String sUrl = BelroRiaProperties.getInstance().getBelroRiaHomeURI();
        	// The tutor path is appended with no separator, so the home URI must end in "/". The
        	// guid is appended as is and must already be URL-safe.
        	sUrl += _tutor + "?index=" + guid;
        	
            SolutionParts sp = new SolutionParts();
            // Only the main HTML is filled; conn and tutorProps do not affect the result.
            sp.setMainHtml(SbUtilities.getResourceFromWebServer(sUrl));

            return sp;
        } catch (BelroRiaException hme) {
        	throw hme;
        } catch (Exception e) {
            throw new BelroRiaException(e, "Could not get solution HTML");
        }
    }


    /**
     * Always returns null.
     */
    public String getSolutionHTMLData(TutorProperties tutorProps, String guid) 
    throws BelroRiaException {
    	return null;
    }

}
