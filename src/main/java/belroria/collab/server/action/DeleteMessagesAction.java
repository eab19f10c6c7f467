/*
 * Clears every message of a collaboration session, but only when the request gives a positive
 * tutor id and the requesting client is that session's creator.
 */
package belroria.collab.server.action;

import belroria.collab.CollabMessageMainPropertyParser;
import belroria.collab.CollabSession;

import java.io.Writer;

import sb.util.SbException;

public class DeleteMessagesAction extends BaseAction {

	@Override
	public void doAction(CollabMessageMainPropertyParser messageProperties,
			Writer writer) throws SbException {
        if (messageProperties.getTutorId() > 0) {
            CollabSession collabSession = new CollabSession(messageProperties
                    .getTutorId());
            // Any other client leaves the session's messages untouched.
            if(collabSession.getCreatorId().equals(messageProperties.getClientId())) {
                collabSession.removeAllMessages();
            }
        }
	}
}
