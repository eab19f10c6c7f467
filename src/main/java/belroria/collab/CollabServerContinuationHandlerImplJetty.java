/*
 * Implements the poll as a no-op that writes nothing and leaves the writer open, unlike the Tomcat
 * variant, which always writes a response and closes the writer.
 */
package belroria.collab;

import java.io.IOException;
import java.io.Writer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.util.SbException;

public class CollabServerContinuationHandlerImplJetty implements
		CollabServerContinuationHandler {
	
	Logger _logger = LoggerFactory
			.getLogger(CollabServerContinuationHandlerImplJetty.class);
	
	Object mutex = new Object(); 

	@Override
	public void handlePollWithContinuation(Writer writer, int tutorId, String clientId, String userName, long lastUpdated)
	        throws SbException, IOException {
			// no-op implementation
    }

}
