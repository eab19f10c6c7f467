/*
 * Runs belroria.action deploy classes through SbDeployRunner.main with a table, a key column and a
 * select, then checks their printed messages or the rows they leave. setUp deletes and reinserts
 * two HOTMATHSUBSCRIBERS rows, toolqt_h1 and toolqt_h2, with card data, and tearDown deletes them.
 * deploy captures System.out for the length of one run and returns the text.
 */
package belroria.tools;

import static belroria.tools.ToolTestSupport.query;
import static belroria.tools.ToolTestSupport.update;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.TestCase;

import sb.deploy.SbDeployRunner;

/** The action.* deploy plug-ins, each run by the sb framework's stand-in on a record set of rows prefixed toolqt. */
public class ToolDeployTest extends TestCase {

	static final String SUBSCRIBERS = "SELECT USERID, CARDHOLDER, CARDNUMBER FROM HOTMATHSUBSCRIBERS WHERE USERID LIKE 'toolqt%' ORDER BY USERID";

	/** What SbDeployRunner prints for the action on the record set of select. */
	static String deploy(String action, String table, String key, String select) throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush makes everything the run prints reach the buffer before it is read.
		System.setOut(new PrintStream(bytes, true));
		try {
			SbDeployRunner.main(new String[] { "belroria.action." + action, table, key, select });
		} finally {
			// Restored in finally so an action that throws does not leave System.out redirected
			// for later tests.
			System.setOut(stdout);
		}
		return bytes.toString();
	}

	@Override
	protected void setUp() throws Exception {
		update("DELETE FROM HOTMATHSUBSCRIBERS WHERE USERID LIKE 'toolqt%'",
				"INSERT INTO HOTMATHSUBSCRIBERS(USERID, CARDHOLDER, CARDNUMBER) VALUES('toolqt_h1', 'Pat Doe', '4111'), ('toolqt_h2', 'Lee Roe', '4222')");
	}

	@Override
	protected void tearDown() throws Exception {
		update("DELETE FROM HOTMATHSUBSCRIBERS WHERE USERID LIKE 'toolqt%'");
	}

	public void testCardInfoOfTheFirstRowIsCleared() throws Exception {
		deploy("BelroRiaSubscribers_ClearCardInfo", "HOTMATHSUBSCRIBERS", "USERID", SUBSCRIBERS);
		// Only the first row by USERID loses its cardholder and number; query joins columns with a
		// bar and rows with a newline, and the cleared values read as empty strings, since a NULL
		// prints as null.
		assertEquals("toolqt_h1||\ntoolqt_h2|Lee Roe|4222", query(SUBSCRIBERS));
	}

	public void testMessagesOfTheRecordSetActions() throws Exception {
		assertTrue(deploy("TestAction", "HOTMATHSUBSCRIBERS", "USERID", SUBSCRIBERS).contains("done, message: Rows: 2"));
		assertTrue(deploy("AccessRights_Update", "HOTMATHSUBSCRIBERS", "USERID", SUBSCRIBERS).contains("done, message: Cache flushed"));
		String out = deploy("BelroRiaSubscribers_Update", "HOTMATHSUBSCRIBERS", "USERID", SUBSCRIBERS);
		// The Update action must end with a null message and print no UPDATE statement.
		assertTrue(out, out.contains("done, message: null") && !out.contains("UPDATE"));
	}

	public void testNewRegistrationInsertsAnAutoCreatedSubscriber() throws Exception {
		String out = deploy("NewRegistration", "SUBSCRIBERS", "id", "SELECT id, date_created, comments FROM SUBSCRIBERS WHERE id = 'toolqt_none'");
		// Takes the id from the first VALUES (' in the output, with (?s) letting .* span lines; if
		// nothing matches, replaceFirst returns the whole output unchanged.
		String id = out.replaceFirst("(?s).*VALUES \\('([^']+)'.*", "$1");
		try {
			assertEquals("Auto created", query("SELECT comments FROM SUBSCRIBERS WHERE id = '" + id + "'"));
		} finally {
			// Deletes only the auto-created row with that id.
			update("DELETE FROM SUBSCRIBERS WHERE id = '" + id + "' AND comments = 'Auto created'");
		}
	}
}
