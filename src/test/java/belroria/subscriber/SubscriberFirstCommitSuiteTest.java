/*
 * Builds one JUnit 3 suite from four subscriber test classes and a chosen list of
 * LwlIntegrationManager_Test methods. A TestSetup wraps the suite, so the shared rows are inserted
 * once before all the tests and deleted once after them. These rows are subscribers vtest and
 * school_test, vtest's solution service, their LWL_TUTORING ids, three sales reps with their
 * states and zip ranges, and two books. setUp also starts the LWL tutoring server that the LWL
 * tests call.
 */
package belroria.subscriber;

import static belroria.subscriber.SubscriberTestSupport.*;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestSuite;
import belroria.lwl.LwlIntegrationManager_Test;

/**
 * The first commit's own tests (they live in src/main/java) of the subscriber packages, on the
 * data they name: subscriber vtest (with a solution service), school school_test, their LWL
 * ids, the books of the solution contexts, and the sales zones of reps jordan, casey and avery.  The LWL tests run against the
 * LWL stand-in; its purchase tests (testPurchasePricePlan1-3) are left out, because the
 * stand-in sells no minutes.
 */
public class SubscriberFirstCommitSuiteTest {

	/**
	 * Each name becomes its own LwlIntegrationManager_Test instance, so only the methods on this
	 * list run. A method of that class left off the list is not run in this suite.
	 */
	static final String[] LWL_TESTS = { "testObfuscateLwlXmlRpcCC", "testGetIntegrationKey", "testGetSchoolId",
			"testRegisterWithLwl", "testShowSessionForSchoolType1", "testRegisterSchoolWithLwl", "testGetRemainingMinutes",
			"testIsStudentActive", "testCreateSession1ContextSolution", "testCreateSession2ContextSolution",
			"testCreateSession3ContextSolution", "testCreateSession4ContextBookindex", "testCreateSession5ContextBookindex",
			"testCreateSession5ContextVideo", "testCreateSession6ContextBookindex", "testRegisterRemoveUser" };

	public static Test suite() {
		TestSuite suite = new TestSuite("first commit tests: subscribers");
		suite.addTestSuite(PurchasePlan_Test.class);
		suite.addTestSuite(SalesZone_Test.class);
		suite.addTestSuite(BelroRiaSubscriberLoginInfo_Test.class);
		suite.addTestSuite(RegistrationEmail_Test.class);
		for (String name : LWL_TESTS)
			suite.addTest(new LwlIntegrationManager_Test(name));
		return new TestSetup(suite) {
			@Override
			protected void setUp() throws Exception {
				// Runs tearDown first, so rows left by an interrupted run are removed before the
				// inserts would collide with them.
				tearDown();
				update("INSERT INTO SUBSCRIBERS(id, password, type, status, student_email, comments) VALUES"
						+ " ('vtest', 'vtest', 'PS', 'A', 'vtest@mail.example', ''), ('school_test', 'school_test', 'ST', 'A', 'school_test@mail.example', '')",
						"INSERT INTO SUBSCRIBERS_SERVICES(subscriber_id, service_name, status, date_expire)"
								+ " VALUES('vtest', 'solution', 'A', DATE_ADD(now(), INTERVAL 1 YEAR))",
						"INSERT INTO LWL_TUTORING(subscriber_id, lwl_id, school_id, account_type) VALUES('vtest', 770100, 0, 0), ('school_test', 770101, 9000, 1)",
						"INSERT INTO SALES_ZONE_REP(rep_id, full_name, email) VALUES('jordan', 'Jordan', 'jordan@sales.example'),"
								+ " ('casey', 'Casey', 'casey@sales.example'), ('avery', 'Avery', 'avery@sales.example')",
						"INSERT INTO SALES_ZONE(state_code, rep_id) VALUES('UT', 'jordan'), ('AK', 'jordan'), ('HI', 'jordan'), ('NY', 'casey'), ('OH', 'casey')",
						"INSERT INTO SALES_ZONE_STATE(state_code, zip_start, zip_end) VALUES('UT', 84000, 84799), ('AK', 99500, 99999),"
								+ " ('HI', 96700, 96899), ('NY', 10000, 14999), ('OH', 43000, 45999)",
						"INSERT INTO BOOKINFO(TEXTCODE, TEXTNAME) VALUES('mini6and7gt', 'Mini 6 and 7'), ('brown97', 'Brown 97')");
				// Runs after the rows exist. startLwlServer returns at once if this JVM already
				// started the server, and it goes on if the port is already bound.
				startLwlServer();
			}

			@Override
			protected void tearDown() throws Exception {
				update("DELETE FROM SUBSCRIBERS WHERE id IN ('vtest', 'school_test')",
						"DELETE FROM SUBSCRIBERS_SERVICES WHERE subscriber_id = 'vtest'",
						"DELETE FROM SUBSCRIBERS_SERVICES_PLAN WHERE subscriber_id = 'vtest'",
						"DELETE FROM LWL_TUTORING WHERE subscriber_id IN ('vtest', 'school_test')",
						"DELETE FROM SALES_ZONE_REP WHERE rep_id IN ('jordan', 'casey', 'avery')",
						"DELETE FROM SALES_ZONE WHERE rep_id IN ('jordan', 'casey')",
						"DELETE FROM SALES_ZONE_STATE WHERE state_code IN ('UT', 'AK', 'HI', 'NY', 'OH')",
						"DELETE FROM BOOKINFO WHERE TEXTCODE IN ('mini6and7gt', 'brown97')");
				// Takes the mail to vtest out of the mail directory, so a later test that looks
				// for mail to that address does not find it. If no such mail arrives, mailTo waits
				// up to 10 s.
				mailTo("vtest@mail.example");
			}
		};
	}
}
