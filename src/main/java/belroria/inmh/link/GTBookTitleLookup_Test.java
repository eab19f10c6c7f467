/*
 * Runs GtBookTitleLookup against a live pooled database connection for two text codes, each at
 * chapter 1. setUp takes a connection before each test and tearDown closes it.
 */
package belroria.inmh.link;

import belroria.util.HMConnectionPool;

import java.sql.Connection;

import junit.framework.TestCase;

public class GTBookTitleLookup_Test extends TestCase {

	Connection conn;
	public GTBookTitleLookup_Test(String name) {
		super(name);
	}
	
	protected void setUp() throws Exception {
		conn = HMConnectionPool.getConnection();
	}
	
	@Override
	protected void tearDown() throws Exception {
		if (conn != null)
			conn.close();
	}
	
	public void testLookupTitleForMini() throws Exception {
		String title = GtBookTitleLookup.lookupTitle(conn, "mini6and7gt", 1, 1);
		// Passes when the returned title is anything but "Exercises". A null title fails with
		// NullPointerException rather than an assertion.
		assertTrue(!title.equals("Exercises"));		
	}
	
	public void testLookupTitleNonMini() throws Exception {
		String title = GtBookTitleLookup.lookupTitle(conn, "genericalg1", 1, 7);
		assertTrue(!title.equals("Exercises"));		
	}

}
