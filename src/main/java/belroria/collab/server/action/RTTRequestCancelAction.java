/*
 * Cancels a queued real-time tutor request named by the rtt_request parameter and writes OK.
 */
package belroria.collab.server.action;

import belroria.collab.CollabMessageMainPropertyParser;
import belroria.collab.connection.TutorConnectionManager;

import java.io.IOException;
import java.io.Writer;

import sb.util.SbException;
import sb.util.SbUtilities;

public class RTTRequestCancelAction extends BaseAction {
    
    /** Cancel a real time tutor request
     * 
     */
    public void doAction(final CollabMessageMainPropertyParser messageProperties, final Writer writer) throws SbException, IOException {
        
        // An id that parses to 0 is rejected before the manager is called, so 0 never reaches
        // cancelTutorRequest.
        int requestId = SbUtilities.getInt(messageProperties.getParameterValue("rtt_request"));
        if (requestId == 0)
            throw new SbException("'rtt_request' must be specified");
        
        TutorConnectionManager.getInstance().cancelTutorRequest(requestId);
        
        writer.write("OK");
    }
}
