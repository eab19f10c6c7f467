/*
 * Saves a message into a collaboration session. It requires a client id and rejects text that
 * fails the profanity check. When the text refers to a session resource, the text is replaced by
 * that resource's HTML and the resource id is recorded as the equation of the message location.
 * The result goes to the collab manager, and the action writes OK.
 */
package belroria.collab.server.action;

import belroria.collab.CollabManager;
import belroria.collab.CollabMessageMainPropertyParser;
import belroria.collab.CollabSessionManager;
import belroria.collab.MessageContextLocation;
import belroria.collab.MessageContextLocationFactory;
import belroria.collab.curse.ContainsProfanityException;
import belroria.collab.curse.ProfanityManager;
import belroria.collab.resource.CollabSessionResourceManager;
import belroria.collab.server.CollabUtilities;

import java.io.IOException;
import java.io.Writer;

import sb.util.SbException;

public class SaveAction extends BaseAction {
    
    
    public void doAction(final CollabMessageMainPropertyParser messageProperties, final Writer writer) throws SbException, IOException {
        
        String msg = messageProperties.getMessage();
        
        if (messageProperties.getClientId() == null)
            throw new SbException("cid cannot be null");
        
        String messageLocation = messageProperties.getLocationJson();
        String pointerXy = messageProperties.getPointerJson();
        
        CollabSessionManager.getInstance().getCollabSession(messageProperties.getTutorId());
        
        // A null message skips the profanity check and is still saved.
        if(msg != null && !ProfanityManager.getInstance().verifyText(msg))
            throw new ContainsProfanityException();
        
        
        // A resource id of -1 or lower means the text names no resource, and both the text and the
        // location stay as sent.
        int resourceId = CollabUtilities.preProcessMessageTextForResources(msg);
        if(resourceId > -1) {
            msg = CollabSessionResourceManager.getInstance().getResourceHtml(resourceId);
            
            // Rewriting the location is best effort. If the JSON cannot be parsed or rebuilt, the
            // original location is kept while the text is still replaced by the resource HTML.
            try {
                MessageContextLocation contextLocation = MessageContextLocation.fromJson(messageLocation);
                contextLocation.setEquation(resourceId);
                messageLocation = MessageContextLocationFactory.getJson(contextLocation);
            } catch (Exception e) {
                _logger.info("Could not parse location",e);
            }
        }
        
        CollabManager.getInstance().saveMessageData(messageProperties.getTutorId(),messageProperties.getClientId(),
                messageProperties.getUserName(),msg,messageLocation,pointerXy);            
        
        writer.write("OK");            
    }
    
}
