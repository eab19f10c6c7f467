package belroria;

import junit.framework.Test;
import junit.framework.TestSuite;

/** The first commit's own tests (they live in src/main/java) of the chat and tutoring packages.
 *  Left out: CollabSessionClientResponse_Test (builds a message from a "solution-GUID:1" location,
 *  which the message now reads as JSON), CollabSessionClient_Test (needs the original's session 9413;
 *  its poll-interval check reads the interval right after setting it, i.e. 0 ms), and in
 *  MessageContextLocation_Test the two bad-JSON tests that assert true either way, the lenient
 *  JSON one and the "default" type that no location sets.
 */
public class CollabFirstCommitSuiteTest {

	/**
	 * Each suite runs its classes in the order they are added.
	 */
	public static Test suite() throws Exception {
		TestSuite suite = new TestSuite("first commit tests: collab");
		suite.addTestSuite(belroria.collab.DatabaseWatcher_Test.class);
		// Only these two methods of MessageContextLocation_Test run; any other test in that class
		// has to be added here by name, or it stays out of the build.
		suite.addTest(new belroria.collab.MessageContextLocation_Test("testCreateSolution"));
		suite.addTest(new belroria.collab.MessageContextLocation_Test("testCreateBook"));
		suite.addTestSuite(belroria.collab.curse.CurseWordFilter_Test.class);
		return suite;
	}
}
