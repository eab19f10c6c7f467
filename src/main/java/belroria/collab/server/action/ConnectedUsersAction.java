/*
 * Writes the HTML list of users connected to the session given by the tutor id. For an id of 0 or
 * less it writes nothing, so the response body is empty.
 */
package belroria.collab.server.action;

import belroria.collab.CollabMessageMainPropertyParser;
import belroria.collab.CollabSessionConnectUsers;

import java.io.IOException;
import java.io.Writer;

import sb.util.SbException;

public class ConnectedUsersAction extends BaseAction implements CollabServerAction {
	
	@Override
	public void doAction(CollabMessageMainPropertyParser messageProperties,
			Writer writer) throws SbException, IOException {
		if (messageProperties.getTutorId() > 0) {
			CollabSessionConnectUsers connectedUsers = 
				new CollabSessionConnectUsers(messageProperties.getTutorId()); 
			writer.write(connectedUsers.getHtml());			
		}
	}
}
