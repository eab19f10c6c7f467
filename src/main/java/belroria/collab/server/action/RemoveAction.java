/*
 * Removes the collaboration session named by the message's tutor id through the collab manager and
 * writes OK. No parameter is checked first.
 */
package belroria.collab.server.action;

import belroria.collab.CollabManager;
import belroria.collab.CollabMessageMainPropertyParser;

import java.io.IOException;
import java.io.Writer;

import sb.util.SbException;

public class RemoveAction extends BaseAction {
    
    public void doAction(final CollabMessageMainPropertyParser messageProperties, final Writer writer) throws SbException, IOException {
        
        CollabManager.getInstance().removeSession(messageProperties.getTutorId());
        
        writer.write("OK");
    }
}
