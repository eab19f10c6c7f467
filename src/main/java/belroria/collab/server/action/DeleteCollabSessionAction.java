/*
 * Ends a collab session when its creator asks. For a positive tutor id it loads the session and
 * checks whether the creator id equals the caller's client id. Only in that case does it post a
 * closing message and remove the session through the manager.
 */
package belroria.collab.server.action;

import belroria.collab.CollabManager;
import belroria.collab.CollabMessageMainPropertyParser;
import belroria.collab.CollabSession;
import belroria.collab.CollabSessionManager;

import java.io.IOException;
import java.io.Writer;

import sb.util.SbException;

public class DeleteCollabSessionAction extends BaseAction  {

	@Override
	public void doAction(CollabMessageMainPropertyParser messageProperties,
			Writer writer) throws SbException, IOException {
		
        if (messageProperties.getTutorId() > 0) {
            CollabSession collabSession = new CollabSession(
                    messageProperties.getTutorId());
            // Other callers leave the session untouched but still receive "OK", and an id of 0 or
            // less gets no reply text.
            if(collabSession.getCreatorId().equals(messageProperties.getClientId())) {
	            // The closing text is saved as an ordinary message without the "$SYS$" prefix,
	            // before the session is removed.
	            _logger.debug("Invalidating CollabSession: " + messageProperties.getTutorId());
	            // Tell them this session is done
	            CollabManager.getInstance().saveMessageData(
	            		messageProperties.getTutorId(),
	            		messageProperties.getClientId(),
	                    messageProperties.getUserName(),
	                    "This session is complete!",
	                    null,null);
	            // remove the session
	            CollabSessionManager.getInstance().removeCollabSession(collabSession);
            }
            writer.write("OK");
        }

	}
}
