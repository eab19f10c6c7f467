package belroria.inmh;

import belroria.BelroRiaException;

/** Exception thrown when INeedMoreHelp throws an exception
 *
 */
public class INeedMoreHelpException extends BelroRiaException {

	/**
	 * Takes the cause's message as its own, so th must not be null.
	 */
	public INeedMoreHelpException(Throwable th) {
		super(th, th.getMessage());
	}
	
	public INeedMoreHelpException(String sMessage) {
		super(sMessage);
	}
	



}
