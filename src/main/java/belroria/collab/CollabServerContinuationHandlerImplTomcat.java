/*
 * Serves a long poll by checking repeatedly rather than suspending the request. It registers the
 * client in the tutor's CollabSession, then checks once a second for new changes, for up to about
 * 30 seconds. The first batch found is written as JSON, or an empty OK response on timeout or
 * abort. The client's listener is cleared and the writer closed whatever happens.
 */
package belroria.collab;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.util.SbException;

public class CollabServerContinuationHandlerImplTomcat implements CollabServerContinuationHandler {

	Logger _logger = LoggerFactory.getLogger(CollabServerContinuationHandlerImplTomcat.class);
	Object mutex = new Object();
	/**
	 * Times are in milliseconds; accumTime is increased before the check, so the loop breaks on
	 * pass 31 (31000 > 30000), after at most 30 checks.
	 */
	static final int MAX_TIMEOUT = 30 * 1000;
    static final int LOOP_TIMEOUT = 1000;

    @Override
	public void handlePollWithContinuation(Writer writer, int tutorId, String clientId, String userName, long lastUpdated) throws SbException, IOException {
		String jsonResponse = null;
        
        CollabSession collabSession = CollabSessionManager.getInstance().getCollabSession(new Integer(tutorId));
        CollabSessionClient client = collabSession.registerOrReregisterClient(clientId, userName);
        // The lastUpdated value from the caller sets the point from which changes count as new for
        // this client.
        client.setLastUpdate(lastUpdated);
        _logger.debug(client + " lastUpdate: " + client.lastUpdate);
			
        CollabSessionClientListener changeListener = new CollabSessionClientListenerImplTomcat();
        try {
        	long accumTime = 0;
            CollabSessionClientResponse clientResponse = null;
            // poll for changes until found, aborted or timed out
            while(changeListener.hasChanged() == false) {
            	accumTime += LOOP_TIMEOUT;
            	if(accumTime > MAX_TIMEOUT)
            		break;
            	if (changeListener.hasAborted()) {
            		_logger.info("WARNING: client change listener was aborted");
            		break;
            	}
            	_logger.debug(client.getId() + " checking for changes");
            	// Locking on the client keeps the fetch, read and clear of changes together
            	// against other code that locks the same client.
            	synchronized (client) {
            		client.getNewChanges();
	                List<CollabMessageContext> changes = client.getCollabChanges();
	                if (changes.size()>0) {
	                	clientResponse = 
	                		new CollabSessionClientResponse("OK", changes, client.lastUpdate);
	                	clientResponse.setNumConnectedClients(client.getSession().getAllClients().size());
		            	jsonResponse = clientResponse.getJson();
	                    // Cleared only after serializing, so the same changes are not sent again
	                    // on the next poll.
	                    client.clearChanges();
	                	break;
	                }
            	}
            	Thread.sleep(LOOP_TIMEOUT);
            }
            // Reached on timeout or abort, so the client still gets a valid OK response with no
            // changes.
            if (jsonResponse == null) {
            	clientResponse = 
            		new CollabSessionClientResponse("OK",
        			CollabSessionClient.__emptyList, client.lastUpdate);
            	jsonResponse = clientResponse.getJson();
            }
            writer.write(jsonResponse);
        } catch (Exception e) {
            _logger.info("Error processing chat poll action", e);
        } finally {
        	client.setSessionChangeListener(null);
            writer.close();
        }
	}

}
