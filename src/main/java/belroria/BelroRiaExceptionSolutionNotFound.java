/*
 * Solution-not-found exception, with or without a cause; both forms log through the parent class.
 */
package belroria;

public class BelroRiaExceptionSolutionNotFound extends BelroRiaException {

	public BelroRiaExceptionSolutionNotFound(Throwable th, String sSolution) {
		super(th, sSolution);
	}


	public BelroRiaExceptionSolutionNotFound(String sSolution) {
		super(sSolution);
	}
	
}
