/*
 * Answers a client poll for new messages in its other sessions using
 * BaseAction.checkForNewMessages. The reply has the form "OK:<lastUpdated>:<count>:<sids>", and
 * any non-empty result is logged.
 */
package belroria.collab.server.action;

import belroria.collab.CollabMessageMainPropertyParser;
import belroria.collab.CollabMessages;

import java.io.IOException;
import java.io.Writer;

import sb.logger.SbLogger;
import sb.util.SbException;

public class MessageCheckAction extends BaseAction {

    @Override
    public void doAction(CollabMessageMainPropertyParser messageProperties,
            Writer writer) throws SbException, IOException {

        long lastUpdated = 0;
        try {
            // A missing or non-numeric last_updated becomes 0, which makes this a first poll that
            // returns the current time and no sessions.
            lastUpdated = Long.parseLong(messageProperties.getParameterValue("last_updated"));
        }
        catch(Exception e) {
            lastUpdated = 0;
        }
        
        CollabMessages messages = checkForNewMessages(messageProperties, lastUpdated);
        
        int messageCount = messages.getCount();
        String sids = messages.getSidsAsString();
        lastUpdated = messages.getLastUpdate();
        
        // lastUpdated is the value to send as last_updated on the next poll.
        String ret = "OK:" + lastUpdated + ":" + messageCount + ":" + sids; 
        writer.write(ret);
        
        if (messageCount > 0) {
            SbLogger.postMessage("Collab records found for " + messageProperties.getClientId() + ": " + ret);
        }
    }
}
