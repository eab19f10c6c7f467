/*
 * BelroRiaException subtype that only forwards its message, so callers can catch it by type.
 */
package belroria.collab;

import belroria.BelroRiaException;

@SuppressWarnings("serial")
public class CollabActionCreateException extends BelroRiaException {

	public CollabActionCreateException(String sMessage) {
		super(sMessage);		
	}
}
