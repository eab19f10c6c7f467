/*
 * Handles the "ask" action: it finds the collab session the client should join and writes it back
 * as "OK:<clientId>:<sid>:<sessionKey>". An explicit sid_key parameter selects an existing session
 * by its key. Otherwise the collab manager returns this client's current session or creates one,
 * using the login info, the user name, guid and step.
 */
package belroria.collab.server.action;

import belroria.collab.CollabManager;
import belroria.collab.CollabMessageMainPropertyParser;
import belroria.collab.CollabSessionKey;

import java.io.IOException;
import java.io.Writer;
import java.net.URLDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.util.SbException;
import sb.util.SbUtilities;

public class AskAction extends BaseAction {

    static Logger _logger = LoggerFactory.getLogger(AskAction.class);

    
    @Override
    public void doAction(CollabMessageMainPropertyParser messageProperties,
            Writer writer) throws SbException, IOException {
        String guid = messageProperties.getParameterValue("guid");
        if(guid == null)
            throw new SbException("guid must be specified");
        // guid is required, but step is only parsed by SbUtilities.getInt and not checked.
        int step = SbUtilities.getInt(messageProperties.getParameterValue("step"));
        writer.write("OK:" + messageProperties.getClientId() + ":" 
                + requestForTutor(messageProperties, 
                        guid,step,messageProperties.getUserName()));
    }
    
    
    /**
     * Returns the session to connect to, in the form "sid:sessionKey".
     */
    protected String requestForTutor(CollabMessageMainPropertyParser messageProperties, String guid, int step, String userName) 
    		throws SbException {
    	
    	String sidToConnect = null;
    	final String loginInfo = messageProperties.getLoginInfo();

    	/** if user provided sid_key, look up its session
    	 * 
    	 * otherwise, get current live help session or create new one 
    	 * 
    	 */
		String sidKey = messageProperties.getParameterValue("sid_key");
		// A missing sid_key, an empty one and the literal text "null" all mean no key was given.
		if(sidKey == null ||  sidKey.equals("null") || sidKey.length() == 0) {			
			// The token at position 1 of the URL-decoded, ':'-separated login info is passed on as
			// the id argument.
			String id = SbUtilities.getToken(URLDecoder.decode(loginInfo), 1, ":");
			sidToConnect = CollabManager.getInstance().getOrCreateNewCollabSession(messageProperties.getClientId(),
	    			id, 
	    			userName, 
	    			guid, 
	    			step);
		}
		else
			sidToConnect = CollabSessionKey.lookupSessionId(sidKey) + ":" + sidKey;
		
    	return sidToConnect;
    }
}
