/*
 * JUnit 3 tests for BelroRiaUtilities, plus a smoke test that opens and closes a connection from
 * HMConnectionPool. The pool test and the path rewrite test depend on live configuration and a
 * reachable database.
 */
package belroria;

import belroria.util.HMConnectionPool;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Date;

import junit.framework.TestCase;

public class BelroRiaUtilities_Test extends TestCase {
	
	public BelroRiaUtilities_Test(String name) {
		super(name);
	}
	
	public void testDateDaysFromNow() throws Exception {
		
		Date date = BelroRiaUtilities.getDateNumberOfDaysFromNow(45);
		
		assertTrue(date.getTime() > System.currentTimeMillis());
		
	}
	public void testEscapeString() throws Exception {
		// The backslash-t here is a tab, so the input holds a newline and a tab; escaping turns
		// the newline into a space and the tab into an escape, so the output differs.
		String t1 = "test1\n\test2";
		
		String r1 = BelroRiaUtilities.getEscapedText(t1);

		assertTrue(!t1.equals(r1));
	}
	/**
	 * Passes only if a connection and a statement can be obtained and closed.
	 */
	public void testConnectionPool() throws Exception {
		Connection conn = HMConnectionPool.getConnection();
		Statement stmt = conn.createStatement();
		
		stmt.close();
		conn.close();
	}
	public void testMakeAbsolutePaths() throws Exception {

		final String path = "TEST";
				
		// Six relative sources check that each occurrence is prefixed exactly once and that the
		// scan moves past earlier rewrites.
		String in =  "<img src=\"1\"> <img src=\"2\"> <img src=\"1\"> <img src=\"2\"> <img src=\"1\"> <img src=\"2\">";
		String out =  "<img src=\"" +  path + "/1\"> <img src=\"" +  path + "/2\"> <img src=\"" +  path + "/1\"> <img src=\"" +  path + "/2\"> <img src=\"" +  path + "/1\"> <img src=\"" +  path + "/2\">";

		String result = BelroRiaUtilities.makeAbsolutePaths(path,in);
		
		assertTrue(out.equals(result));
		
		
	}
}
