/*
 * Signals a refused address, putting that address into the exception message.
 */
package belroria.collab.security;

import belroria.BelroRiaException;

public class BelroRiaSecurityException extends BelroRiaException {

	public BelroRiaSecurityException(String address) {
		super("Address is not allowed: " + address);
	}

}
