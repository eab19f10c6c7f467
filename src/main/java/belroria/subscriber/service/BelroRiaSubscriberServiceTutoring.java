/*
 * Installs tutoring for a subscriber. It first registers them with LWLIntegrationManager as a
 * BELRORIA user, then buys the plan's price plan there. Any failure is only logged at info level,
 * so the caller cannot tell whether the install succeeded.
 */
package belroria.subscriber.service;

import belroria.lwl.LWLIntegrationManager;
import belroria.lwl.LWLIntegrationManager.LwlSourceApplication;
import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.PurchasePlan;

/** The live tutoring service ("tutoring") */
public class BelroRiaSubscriberServiceTutoring extends BelroRiaSubscriberService {

	public BelroRiaSubscriberServiceTutoring() {
	}

	@Override
	public void installService(BelroRiaSubscriber sub, PurchasePlan plan) {
		try {
			// Registration must come first. If it throws, the purchase is skipped and the
			// exception is caught below.
			LWLIntegrationManager.getInstance().registerUserWithLwl(sub, LwlSourceApplication.BELRORIA);
			LWLIntegrationManager.getInstance().purchasePricePlan(sub, plan);
		} catch(Exception e) {
			__logger.info("Error installing tutoring service", e);
		}
	}
}
