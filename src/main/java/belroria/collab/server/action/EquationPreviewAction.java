/*
 * Renders an equation preview. The message must pass the profanity check, and then its first
 * equation marker is stored as a session resource. The stored HTML for that resource is written
 * back after "OK:".
 */
package belroria.collab.server.action;

import belroria.BelroRiaException;
import belroria.collab.CollabMessageMainPropertyParser;
import belroria.collab.curse.ContainsProfanityException;
import belroria.collab.curse.ProfanityManager;
import belroria.collab.resource.CollabSessionResourceManager;
import belroria.collab.server.CollabUtilities;

import java.io.IOException;
import java.io.Writer;

import sb.util.SbException;

public class EquationPreviewAction extends BaseAction implements CollabServerAction {

	@Override
	public void doAction(CollabMessageMainPropertyParser messageProperties,
			Writer writer) throws SbException, IOException {
        if (messageProperties.getClientId() == null)
            throw new BelroRiaException("cid cannot be null");
        String msg = messageProperties.getMessage();
        if(!ProfanityManager.getInstance().verifyText(msg))
            throw new ContainsProfanityException();
        
        // save any session resources that we can find in the data
        int resourceId = CollabUtilities.preProcessMessageTextForResources(msg);
        // -1 covers no marker, an empty marker body and a failed database insert, and all of them
        // are reported as invalid markup.
        if(resourceId == -1) {
            throw new BelroRiaException("Invalid equation markup");
        }
        msg = CollabSessionResourceManager.getInstance().getResourceHtml(resourceId);
        writer.write("OK:" + msg);
	}
	
}
