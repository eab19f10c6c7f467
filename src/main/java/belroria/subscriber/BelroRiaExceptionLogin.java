/*
 * Login failure exception; the Throwable-only constructor reuses the cause's message as its own.
 */
package belroria.subscriber;

import belroria.BelroRiaException;

public class BelroRiaExceptionLogin extends BelroRiaException {

	public BelroRiaExceptionLogin(String msg) {
		super(msg);
	}
	
	public BelroRiaExceptionLogin(Throwable th) {
		super(th, th.getMessage());
	}

	public BelroRiaExceptionLogin(Throwable e, String msg) {
		super(e, msg);				
	}	
}
