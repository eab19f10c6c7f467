/*
 * Application exception that posts its message to SbLogger as soon as it is built; the
 * cause-taking form also keeps the cause for getParentException and logs it at error level.
 */
package belroria;

import java.sql.SQLException;

import sb.logger.SbLogger;
import sb.util.SbException;

public class BelroRiaException extends SbException {

	Throwable _th;
	
	public BelroRiaException(String sMessage){
		super(sMessage);
		SbLogger.postMessage(sMessage);
	}

	@Override
	public Throwable getParentException(){
		return _th;
	}
	
	public BelroRiaException(Throwable e, String sMsg) {
		super(e, sMsg);
		_th = e;
		
		if(e instanceof SbException){
			Throwable et = ((SbException)e).getParentException();
			// The next-exception text is added only to the logged message, not to the message this
			// exception carries.
			if(et instanceof SQLException)
				sMsg += " (next message == " + ((SQLException)et).getNextException();
		}
		
		SbLogger.postMessage(sMsg, "error", e);
	}

}
