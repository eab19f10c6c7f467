// Stand-in for the PayPal card-payment service (PayPal direct payment); it always answers declined/unpaid.
package belroria.paypal;

import belroria.BelroRiaException;
import belroria.payment.BelroRiaPayment;
import belroria.payment.PaymentResult;

/** Card payments through PayPal are not available here: every payment is declined. */
public class PayPalManager {

    private static PayPalManager __instance;

    public static synchronized PayPalManager getInstance() {
        if(__instance == null) {
            __instance = new PayPalManager();
        }
        return __instance;
    }

    public static void flush() {
        __instance = null;
    }

    private PayPalManager() {
    }

    /** Always returns a declined (unsuccessful) result; nothing is charged. */
    public PaymentResult doDirectPayment(BelroRiaPayment payment) throws BelroRiaException {
        PaymentResult result = new PaymentResult(payment.getSubscriberId(), false, "Failure", null, null, "");
        result.addError("The card payment was declined: card payments are not available.");
        return result;
    }
}
