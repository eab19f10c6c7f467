/*
 * Queues a request for a real-time tutor built from the message parameters. It writes OK, then the
 * client id, then the wait id that the tutor connection manager returns.
 */
package belroria.collab.server.action;

import belroria.collab.CollabMessageMainPropertyParser;
import belroria.collab.connection.TutorConnectionManager;

import java.io.IOException;
import java.io.Writer;
import java.net.URLDecoder;

import sb.util.SbException;
import sb.util.SbUtilities;

public class RTTRequestAction extends BaseAction {
    
    /** Request a real time tutor ...
     * 
     */
    public void doAction(final CollabMessageMainPropertyParser messageProperties, final Writer writer) throws SbException, IOException {
    
        String location = messageProperties.getParameterValue("location");
        String category = messageProperties.getParameterValue("category");
        String bookTitle = messageProperties.getParameterValue("book_title");
        String sidKey = messageProperties.getParameterValue("sid_key");
        String helperQueue = messageProperties.getParameterValue("helper_queue");
        String subscriberId = messageProperties.getLoginInfo();
        
        // The login info is URL-decoded and split on ':', and only token 1, the first field,
        // becomes the subscriber id. For example, "abc%3Axyz" decodes to "abc:xyz" and yields
        // "abc". A null login info leaves the subscriber id null.
        if(subscriberId != null)
            subscriberId = SbUtilities.getToken(URLDecoder.decode(subscriberId), 1, ":");
        
        String specialCode = messageProperties.getParameterValue("special_code");
        // No parameter is validated here, so any parameter absent from the message reaches
        // requestRealTimeTutor as null.
        int waitId = TutorConnectionManager.getInstance().requestRealTimeTutor(messageProperties.getClientId(), 
                messageProperties.getUserName(), location, category, bookTitle,sidKey, 
                subscriberId,specialCode,helperQueue,true);
        
        writer.write("OK:" + messageProperties.getClientId() + ":" + Integer.toString(waitId));
    }
}
