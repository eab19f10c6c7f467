/*
 * Solution service type whose getUsage simply defers to the base implementation.
 */
package belroria.subscriber.service;

public class BelroRiaSubscriberServiceSolution extends BelroRiaSubscriberService {

	@Override
	public int getUsage() {
		return super.getUsage();
	}
}
