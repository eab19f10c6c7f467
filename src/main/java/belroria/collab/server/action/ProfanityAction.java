/*
 * Checks the text parameter with the profanity manager and writes OK when it passes. Text that
 * fails is reported by throwing ContainsProfanityException instead of writing a reply.
 */
package belroria.collab.server.action;

import belroria.collab.CollabMessageMainPropertyParser;
import belroria.collab.curse.ContainsProfanityException;
import belroria.collab.curse.ProfanityManager;

import java.io.IOException;
import java.io.Writer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.util.SbException;

public class ProfanityAction extends BaseAction implements CollabServerAction {
    
    static Logger _logger = LoggerFactory.getLogger(ProfanityAction.class);
    
    @Override
    public void doAction(CollabMessageMainPropertyParser messageProperties, Writer writer) throws SbException, IOException {
        
        String text = messageProperties.getParameterValue("text");
        _logger.debug("checking for profanity: " + text);
        
        // A true result from verifyText means the text is acceptable. Nothing is written before
        // the check, so a rejected text leaves the writer empty.
        if(ProfanityManager.getInstance().verifyText(text))
            writer.write("OK");            
        else 
            throw new ContainsProfanityException();
    }
    
}
