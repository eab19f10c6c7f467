/*
 * BelroRiaException subtype carrying only a message, so callers can catch it separately.
 */
package belroria.collab;

import belroria.BelroRiaException;

@SuppressWarnings("serial")
public class CollabExceptionSessionDoesNotExist extends BelroRiaException {

	public CollabExceptionSessionDoesNotExist(String s) {
		super(s);
	}

}
