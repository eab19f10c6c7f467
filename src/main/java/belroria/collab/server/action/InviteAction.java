/*
 * Passes the email_address and message parameters, unchecked here, together with the tutor id to
 * the collab manager's invitation call, and writes the returned string after "OK:".
 */
package belroria.collab.server.action;

import belroria.collab.CollabManager;
import belroria.collab.CollabMessageMainPropertyParser;

import java.io.IOException;
import java.io.Writer;

import sb.util.SbException;

public class InviteAction extends BaseAction {

	@Override
	public void doAction(CollabMessageMainPropertyParser messageProperties,
			Writer writer) throws SbException, IOException {
		
		String emailAddress = messageProperties.getParameterValue("email_address");
		String message = messageProperties.getParameterValue("message");
		
		String session = CollabManager.getInstance().inviteToChat(messageProperties.getTutorId(),
				emailAddress,
				message);
		writer.write("OK:" + session);
	}
}
