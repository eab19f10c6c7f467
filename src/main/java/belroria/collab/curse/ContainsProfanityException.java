/*
 * Error type for profanity cases; its only constructor sets the fixed message "Profanity
 * Exception".
 */
package belroria.collab.curse;

import belroria.BelroRiaException;

@SuppressWarnings("serial")
public class ContainsProfanityException extends BelroRiaException {
	
	String word;

	public ContainsProfanityException() {
		super("Profanity Exception");
	}
}
