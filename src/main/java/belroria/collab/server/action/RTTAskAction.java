/*
 * Accepts a real-time tutor request on the tutor side. It validates the request id, location,
 * tutor name and the name of the user to connect to, then opens a session through the inherited
 * requestForTutor. It seeds that session with a greeting from the tutor, marks the request ready,
 * and writes OK followed by the client id and session key.
 */
package belroria.collab.server.action;

import belroria.BelroRiaException;
import belroria.collab.CollabManager;
import belroria.collab.CollabMessageMainPropertyParser;
import belroria.collab.CollabSessionKey;
import belroria.collab.connection.TutorConnectionManager;

import java.io.IOException;
import java.io.Writer;

import sb.util.SbException;
import sb.util.SbUtilities;

public class RTTAskAction extends AskAction  {
    
    public void doAction(final CollabMessageMainPropertyParser messageProperties, final Writer writer) throws SbException, IOException {
        
        // A request id that parses to 0 counts as missing, so 0 can never be used as a real
        // request id.
        int requestId = SbUtilities.getInt(messageProperties.getParameterValue("rtt_request"));
        if (requestId == 0)
            throw new SbException("'rtt_request' must be specified");
        
        String locationJson = messageProperties.getParameterValue("location");
        if(locationJson == null)
            throw new SbException("location must be specified");
                
        String tutorName = messageProperties.getParameterValue("tutor_name");
        if(tutorName == null)
            throw new SbException("tutorName must be specified");
        
        String connectToUser = messageProperties.getParameterValue("connect_name");
        if(connectToUser == null)
            throw new BelroRiaException("'connect_user' must be specified");
        
        String sessionKey = requestForTutor(messageProperties, "", -1, tutorName);
        
        // The greeting is stored under the sid parsed from the returned key before setTutorIsReady
        // runs, so the message is already in the session when the request is marked ready.
        CollabSessionKey csk = new CollabSessionKey(sessionKey);

        CollabManager.getInstance().saveMessageData(csk.getSid(), messageProperties.getClientId(), tutorName, 
                "Hello " + connectToUser + "! What can I do for you?",locationJson,null);
        TutorConnectionManager.getInstance().setTutorIsReady(requestId, tutorName, csk);
        
        writer.write("OK:" + messageProperties.getClientId() + ":" + sessionKey);
    }
}
