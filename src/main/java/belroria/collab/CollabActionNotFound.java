/*
 * BelroRiaException subtype that passes its message up unchanged, distinguishable by type.
 */
package belroria.collab;

import belroria.BelroRiaException;

@SuppressWarnings("serial")
public class CollabActionNotFound extends BelroRiaException {

	public CollabActionNotFound(String sMessage) {
		super(sMessage);
	}

}
