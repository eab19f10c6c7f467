/*
 * Entry point that answers one long-poll request for a client of a tutor session.
 */
package belroria.collab;

import java.io.IOException;
import java.io.Writer;

import sb.util.SbException;

public interface CollabServerContinuationHandler {

	void handlePollWithContinuation(Writer writer, int tutorId, String clientId, String userName,
			long lastUpdated) throws SbException, IOException ;
	
}
