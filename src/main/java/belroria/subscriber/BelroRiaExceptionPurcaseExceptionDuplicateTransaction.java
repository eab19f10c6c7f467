/*
 * Purchase exception for a duplicate transaction, carrying its payment result.
 */
package belroria.subscriber;

import belroria.payment.PaymentResult;

public class BelroRiaExceptionPurcaseExceptionDuplicateTransaction extends BelroRiaExceptionPurcaseException {

	public BelroRiaExceptionPurcaseExceptionDuplicateTransaction(PaymentResult result) {
		super(result);
	}
}
