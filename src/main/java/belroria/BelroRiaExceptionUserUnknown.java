/*
 * Login exception whose message names the unknown user, as in "User: x is unknown".
 */
package belroria;

import belroria.subscriber.BelroRiaExceptionLogin;

public class BelroRiaExceptionUserUnknown extends BelroRiaExceptionLogin {

	private String _user;
	
	public BelroRiaExceptionUserUnknown(String user) {
		super("User: " + user + " is unknown");
		_user = user;
	}
}
