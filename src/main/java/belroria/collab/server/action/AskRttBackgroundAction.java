/*
 * Handles "rtt_ask_background": it ties a collab session to a pending real-time tutor request as
 * that request's background session, then posts a welcome system message into it. doAction stores
 * the rtt_request id in a field, which requestForTutor then reads. This works because
 * ActionFactory builds a new instance per request. The response has the same
 * "OK:<clientId>:<sid>:<sessionKey>" shape as AskAction, here with no guid and a step of -1.
 */
package belroria.collab.server.action;

import belroria.BelroRiaException;
import belroria.collab.CollabManager;
import belroria.collab.CollabMessageMainPropertyParser;
import belroria.collab.CollabSessionKey;
import belroria.collab.connection.TutorConnectionManager;

import java.io.IOException;
import java.io.Writer;
import java.net.URLDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.util.SbException;
import sb.util.SbUtilities;

public class AskRttBackgroundAction extends BaseAction {

    static Logger _logger = LoggerFactory.getLogger(AskAction.class);

    int rttRequest;
    
    @Override
    public void doAction(CollabMessageMainPropertyParser messageProperties,
            Writer writer) throws SbException, IOException {
        
        // A value of 0 is rejected as a missing request id.
        rttRequest = SbUtilities.getInt(messageProperties.getParameterValue("rtt_request"));
        if(rttRequest == 0) {
            throw new BelroRiaException("'rtt_request' must be specifed");
        }
        
        writer.write("OK:" + messageProperties.getClientId() + ":" + 
                requestForTutor(  
                        messageProperties, 
                        null, 
                        -1,
                        messageProperties.getUserName()));
    }
    
    
    /**
     * Attaches the current (or a new) session to the RTT request as its
     * background session and posts a system message to it.
     * Returns the session in the form "sid:sessionKey".
     */
    protected String requestForTutor(CollabMessageMainPropertyParser messageProperties, String guid, int step, String userName) 
    		throws SbException {
    	try {
	    	String sidToConnect = null;

	    	final String loginInfo = messageProperties.getLoginInfo();

	    	// A curr_sid of 0 means no session was given, so one is fetched or created and its sid
	    	// is parsed back out of the "sid:sessionKey" result. Otherwise the key for the given
	    	// sid is looked up.
	    	int currSid = SbUtilities.getInt(messageProperties.getParameterValue("curr_sid"));
	    	if(currSid == 0) {
	    		String id = SbUtilities.getToken(URLDecoder.decode(loginInfo, "UTF-8"), 1, ":");
	    		sidToConnect = CollabManager.getInstance().getOrCreateNewCollabSession(messageProperties.getClientId(),
	    				id, 
	    				userName, 
	    				guid, 
	    				step);
	    		currSid = SbUtilities.getInt(SbUtilities.getToken(sidToConnect, 1, ":"));
	    	}
	    	else {
	    	    sidToConnect = currSid + ":" + CollabSessionKey.lookupSessionKey(currSid);
	    	}
	    	
	    	// Token 2 of "sid:sessionKey" is the key, which the tutor connection manager stores
	    	// against the RTT request.
	    	String sessionKey = SbUtilities.getToken(sidToConnect, 2, ":");
	    	
	    	TutorConnectionManager.getInstance().setTutorRequestBackgroundSession(rttRequest, sessionKey);
	    	
	    	String msg = "Your Live Help request is active.  Please try to state your question as clearly as possible.  " +
	    	             "A real tutor will be with you shortly.  " +
	    			     "Here are a couple " +
                             " of <a href='#' onclick='showTutorRttHints();return false'>helpful hints</a> to get you started.";

	    	String msgFrom = "Live Help";                   

	    	// The "$SYS$" prefix marks the text as a system message. It is saved under the sender
	    	// name "Live Help" with no location data.
	    	msg = makeSysMessage(messageProperties.getUserName(), msg);
	    			
	    	CollabManager.getInstance().saveMessageData(currSid,
	    			messageProperties.getClientId(),
	    			msgFrom,
	    			msg,
	    			null,
	    			null);
	    	
	    	return sidToConnect;
    	}
    	catch(Exception e) {
    	    throw new BelroRiaException("Error adding message to RTT background session");
    	}
    }
}
