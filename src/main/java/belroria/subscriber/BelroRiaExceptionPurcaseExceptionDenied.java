/*
 * Purchase exception for a denied payment, carrying its payment result.
 */
package belroria.subscriber;

import belroria.payment.PaymentResult;

public class BelroRiaExceptionPurcaseExceptionDenied extends BelroRiaExceptionPurcaseException {

	public BelroRiaExceptionPurcaseExceptionDenied(PaymentResult result) {
		super(result);
	}
}
