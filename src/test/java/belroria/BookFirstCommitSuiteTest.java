package belroria;

import junit.framework.Test;
import junit.framework.TestSuite;

/** The first commit's own tests (they live in src/main/java) of the book, help, library and tokenmap packages.
 *  Left out, as they need the developers' books and paths: BookTest (minialg1gt),
 *  ProblemIndexImplVelocity_Test (cpmg02, /dev/local/...), TestSet_Test (testset_sample on
 *  localhost:8081), ConcordanceEntry_Test (TEST, genericalg1, lhcollege04); ConcordanceEntry_Test3 has no tests. */
public class BookFirstCommitSuiteTest {

	public static Test suite() {
		TestSuite suite = new TestSuite("first commit tests: books, help, library");
		suite.addTestSuite(belroria.help.HelpManager_Test.class);
		suite.addTestSuite(belroria.library.LibraryWriter_Test.class);
		suite.addTestSuite(belroria.tokenmap.TokenMapManagerTest.class);
		return suite;
	}
}
