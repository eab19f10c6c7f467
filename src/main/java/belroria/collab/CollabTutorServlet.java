/*
 * HTTP entry point for collaboration requests, handling GET and POST alike. Each request is
 * parsed, marked uncacheable, checked against the caller's address, and then handed to the action
 * that ActionFactory picks for the parsed message; that action writes the reply to the response.
 * Known SbException failures become a short JSON status reply. Unchecked exceptions are not caught
 * here.
 */
package belroria.collab;

import belroria.BelroRiaException;
import belroria.collab.curse.ContainsProfanityException;
import belroria.collab.security.BelroRiaSecurityException;
import belroria.collab.server.action.ActionFactory;
import belroria.collab.server.action.CollabServerAction;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.util.SbException;

public class CollabTutorServlet extends HttpServlet {
	Logger _logger = LoggerFactory.getLogger(CollabTutorServlet.class);
    
	public void init() throws ServletException {
		//don't do anything for now.
	}
              
	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException,IOException {
	    doPost(req,res);
	}
    
	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        try{   
            CollabMessageMainPropertyParser messageProperties = new CollabMessageMainPropertyParser(req, res);   
            
            res.setHeader( "Expires", "Sat, 6 May 1995 12:00:00 GMT" );
            res.setHeader( "Cache-Control", "no-store, no-cache, must-revalidate" );
            res.addHeader( "Cache-Control", "post-check=0, pre-check=0" );
            res.setHeader( "Pragma", "no-cache" );
           
            //check if the user is allowed. 
            belroria.collab.security.SecurityManager.checkIfAllowed(req.getRemoteAddr());
            CollabServerAction collabAction = ActionFactory.getAction(messageProperties);
            collabAction.doAction(messageProperties, res.getWriter() );
            // Logged only after the action completes without an exception.
            _logger.info(String.format("CollabTutorServlet: [%s] %s %s", messageProperties.getClientId(), messageProperties.getUserName(), messageProperties.getActionType()));
            
        }
        catch(IOException ioerror) {
            // Write failures are only logged, because the output stream already failed.
            _logger.info("Error writing output:" + ioerror.toString());
            
        }
        catch(SbException sbe) {
        	_logger.info("Error processing collaboration request", sbe);
        	try {
	            // Just return a simple status error for known exceptions
	            String status=null;
	            // Known subclasses are tested before the generic "error" fallback, and the reply
	            // carries the chosen status with the exception message.
	            if(sbe instanceof CollabSessionExceptionNoSuchSession) {
	                status="error-NoSuchSession";
	            }
	            else if(sbe instanceof ContainsProfanityException) {
	                status="error-Profanity";
	            }
	            else if(sbe instanceof BelroRiaSecurityException) {
	                status="error-Security";
	            }
	            else {
	                status="error";
	            }
	            
	            res.getWriter().write(
	                    new CollabSessionClientResponse(status, sbe.getMessage()).getJson()
	                );
        	}
        	catch(BelroRiaException hme) {
        		// A failure while building or writing the error reply is only printed.
        		hme.printStackTrace();
        	}
        }
    }
}
