/*
 * Exercises the location lookup for a numbered session. Also checks that a client's poll interval,
 * after two updates about a second apart, falls between zero and one minute.
 */
package belroria.collab;

import junit.framework.TestCase;

public class CollabSessionClient_Test extends TestCase {
	public CollabSessionClient_Test(String n) {
		super(n);
	}

	public void testGetLastChatLocation() throws Exception {
		CollabSession session = new CollabSession(9413);
		session.getSessionLocationInfo();
	}

	public void testLastUpdateAndPollingInterval() throws Exception {
		CollabSession session = new CollabSession();
		CollabSessionClient client = new CollabSessionClient("test", session);

		System.currentTimeMillis();
		client.setLastUpdate(System.currentTimeMillis());
		Thread.sleep(1000);
		client.setLastUpdate(System.currentTimeMillis());

		long interval = client.getLastPollInterval();
		assertTrue("Interval is not correct.  Should be > 0 and < 60000",
				interval > 0 && interval < (1000L * 60));
	}
}
