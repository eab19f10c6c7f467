/*
 * Loads the subscriber with the fixed test id from the subscriber store and sends its confirmation
 * email. The test passes unless either call throws.
 */
package belroria.subscriber;

import junit.framework.TestCase;

public class RegistrationEmail_Test extends TestCase {

	String testId = "vtest";
	
	public RegistrationEmail_Test(String name) throws Exception {
		super(name);
		
	}

	public void testEmailCreation() throws Exception {
		BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(testId);
		
		sub.sendEmailConfirmation();
	}
}
