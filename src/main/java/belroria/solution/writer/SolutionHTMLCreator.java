package belroria.solution.writer;

import belroria.BelroRiaException;
import belroria.solution.SolutionParts;

import java.sql.Connection;

/** SolutionHTMLCreator creates the HTML that is deployed to the client.
 * 
 * It does this by getting the solution from the database and places it inside instances of a Java object that contains 
 * the HTML frame pieces (e.g. <HTML>, </HTML>, etc).
 */

public interface SolutionHTMLCreator {
	/**
	 * Builds the parts for the solution identified by guid, reading it through conn; every failure
	 * reaches the caller as a BelroRiaException.
	 */
	SolutionParts getSolutionHTML(Connection conn, TutorProperties tutorProps, 
			String guid) throws BelroRiaException;
}
