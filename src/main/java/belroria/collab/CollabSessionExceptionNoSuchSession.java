/*
 * Collaboration session exception whose int constructor builds a message naming the missing
 * session id.
 */
package belroria.collab;

import belroria.BelroRiaException;

public class CollabSessionExceptionNoSuchSession extends BelroRiaException  {

	public CollabSessionExceptionNoSuchSession(String msg) {
		super(msg);
	}
	
	public CollabSessionExceptionNoSuchSession(int sid) {
		super("No such collaboration session: " + sid);
	}
}
