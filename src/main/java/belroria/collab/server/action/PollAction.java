/*
 * Handles a poll request: it requires a client id, reads the client's last-update time stamp, and
 * passes the writer to the continuation handler, which produces the reply. The action writes
 * nothing itself.
 */
package belroria.collab.server.action;

import belroria.collab.CollabMessageMainPropertyParser;
import belroria.collab.CollabServerContinuationHandler;
import belroria.collab.CollabServerContinuationHandlerImplTomcat;

import java.io.IOException;
import java.io.Writer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.util.SbException;

public class PollAction extends BaseAction implements CollabServerAction {

    static Logger _logger = LoggerFactory.getLogger(AskAction.class);

    CollabServerContinuationHandler _continuationHandler = new CollabServerContinuationHandlerImplTomcat();

    public PollAction() {
    }
    
    @Override
    public void doAction(final CollabMessageMainPropertyParser messageProperties, final Writer writer) throws SbException, IOException {
        
        if (messageProperties.getClientId() == null)
            throw new SbException("'cid' must be specified");
        
        // A missing or non-numeric last_updated falls back to 0 because any parse exception is
        // caught. For example, "abc" gives 0 and "1700" gives 1700.
        long lastUpdated = 0;
        try {
            lastUpdated = Long.parseLong(messageProperties.getParameterValue("last_updated"));
        } catch (Exception e) {
            lastUpdated = 0;
        }
        
        // The tutor id, user name and time stamp go on unchecked, so a null tutor id or user name
        // reaches the handler as is.
        _continuationHandler.handlePollWithContinuation(writer, messageProperties.getTutorId(),messageProperties.getClientId(), 
                messageProperties.getUserName(),lastUpdated);
    }
}
