/*
 * Handles "connect": it looks up the in-memory session for the tutor id and announces the new
 * client with a system message unless admin is "true". It then builds a JSON reply holding all
 * current messages, the client id and the client count. Finally it registers the client, sends a
 * feed story about it and writes the reply.
 */
package belroria.collab.server.action;

import belroria.BelroRiaException;
import belroria.collab.CollabManager;
import belroria.collab.CollabMessageMainPropertyParser;
import belroria.collab.CollabSession;
import belroria.collab.CollabSessionClient;
import belroria.collab.CollabSessionClientResponse;
import belroria.collab.CollabSessionManager;
import belroria.facebook.HmFaceBookManager;

import java.io.IOException;
import java.io.Writer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.util.SbException;

public class ConnectAction extends BaseAction {

    static Logger _logger = LoggerFactory.getLogger(ConnectAction.class);

    @Override
    public void doAction(CollabMessageMainPropertyParser messageProperties,
            Writer writer) throws SbException, IOException {
        // The lookup runs before the try, so its own exceptions are not wrapped. A null session
        // fails inside the try and is wrapped below.
        CollabSession collabSession = CollabSessionManager.getInstance().getCollabSession(new Integer(messageProperties.getTutorId()));
        String isAdmin = messageProperties.getParameterValue("admin");
        try {
            // Any admin value other than exactly "true" counts as a normal user.
            if(isAdmin == null || !isAdmin.equals("true")) {
                CollabManager.getInstance().saveMessageData(messageProperties.getTutorId(),
                        messageProperties.getClientId(),
                        messageProperties.getUserName(),
                        makeSysMessage(messageProperties.getUserName(),"Has just connected!"),
                        messageProperties.getLocationJson(),
                        null);
            }
            // Send the last messages back to the client
            CollabSessionClientResponse clientResponse = new 
                    CollabSessionClientResponse("OK",
                            collabSession.getAllMessages());
            clientResponse.setClientId(messageProperties.getClientId());
            // The count is taken before this client is registered below.
            clientResponse.setNumConnectedClients(collabSession.getAllClients().size());

            // Register the client
            CollabSessionClient client = collabSession.registerOrReregisterClient(messageProperties.getClientId(), null);

            HmFaceBookManager.getInstance().sendMiniFeedStoryAboutUser(client);
            
            writer.write(clientResponse.getJson());
        } catch (Exception e) {
            
            // All failures, including the feed story and the write, are reported as one
            // BelroRiaException with the cause attached.
            throw new BelroRiaException(e, "Error connecting to session");
        }
    }
}
