/*
 * Builds UserStats with null date bounds and only checks that construction returns an object.
 */
package belroria.subscriber.stats;

import junit.framework.TestCase;

public class UserStats_Test extends TestCase {

	public UserStats_Test(String name) throws Exception {
		super(name);
	}

	public void testCreate() throws Exception {
		UserStats us = new UserStats("xe49665xe", true, null, null);
		assertNotNull(us);
	}
	
	
}
