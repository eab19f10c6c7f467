/*
 * Handles "disconnect": for a positive tutor id it removes the client from the session held by the
 * manager. Unless admin is "true", it also posts a "Has just disconnected!" system message. It
 * replies "OK" for every tutor id, including 0 or less.
 */
package belroria.collab.server.action;

import belroria.collab.CollabManager;
import belroria.collab.CollabMessageMainPropertyParser;
import belroria.collab.CollabSession;
import belroria.collab.CollabSessionManager;

import java.io.IOException;
import java.io.Writer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.util.SbException;

public class DisconnectAction extends BaseAction {

    static Logger _logger = LoggerFactory.getLogger(DisconnectAction.class);

    @Override
    public void doAction(CollabMessageMainPropertyParser messageProperties,
            Writer writer) throws SbException, IOException {
        if (messageProperties.getTutorId() > 0) {
            // this request should clear the client resources
            CollabSession session = 
                CollabSessionManager.getInstance().getCollabSession(
                        new Integer(messageProperties.getTutorId()));
            session.removeClient(messageProperties.getClientId());
            
            String isAdmin = messageProperties.getParameterValue("admin");
            // Any admin value other than exactly "true" gets the notice, as in ConnectAction.
            if(isAdmin == null || !isAdmin.equals("true")) {
                CollabManager.getInstance().saveMessageData(
                        messageProperties.getTutorId(),
                        messageProperties.getClientId(), 
                        messageProperties.getUserName(),
                        makeSysMessage(messageProperties.getUserName(),"Has just disconnected!"),
                        null,
                        null);
            }
        }
        writer.write("OK");
    }
}
