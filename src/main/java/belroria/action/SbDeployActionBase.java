package belroria.action;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.deploy.SbDeployObject;
import sb.util.SbException;

/** Used to perform any actions associated with a record set.  For example, editing, processing
 * custom forms, etc..
 */
public class SbDeployActionBase{
	
	/** This is the message that corresponds to the status or error
	 *  currently encountered.
	 */
	String _sMessage;
	
	/** An error message that corresponds to an issue such as trying to enter a duplicate, etc.
	 */
	String _sErrorMessage;
	
	/** This is the record set that is being processed.
	 */
	SbRecordSet _rs;	
	
	/** This is the method that is run on the server.  Here is where the bulk of the work
	 *  goes on.
	 * @param deploy - the deploy object
	 * @param rs - the working record set
	 * @return - determines if the process is successful or not
	 * @throws SbException
	 */
	public boolean processAction(SbDeployObject deploy, SbRecordSet rs) throws SbException{
		
		// Subclasses repeat this step first, so _rs refers to the set being processed.
		_rs = rs;		
		return true;
	}
	
	/** Set the message that is to be displayed on the client.
	 * @param sMsg
	 */
	public void setMessage(String sMsg){
		_sMessage = sMsg;
	}

	/** The return message.
	 */
	public String getMessage(){
		return _sMessage;
	}
	
	/** Returns the result of the processAction.  The base implementation has none.
	 * @return - some result value
	 */
	public Object getResults(){
		// Subclasses that produce output override this method; callers must handle null.
		return null;
	}
	
	/** Processes the current action for only the row given as the second arg.
	 *  The base implementation does nothing and returns false.
	 */
	public boolean processAction(SbRecordSet rs, SbRecordSetRow row) throws SbException{
		// A return of false tells callers that row level processing is not supported.
		return false;
	}

}
