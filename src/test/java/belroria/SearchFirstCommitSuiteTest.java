/*
 * Gathers the JUnit 3 test classes of the search index, the help indexer, the help-reference links
 * and items, and the resource set into one named suite. A runner reaches it through suite(), and
 * the classes run in the order they are added.
 */
package belroria;

import junit.framework.Test;
import junit.framework.TestSuite;

/** The first commit's own tests (they live in src/main/java) of search, inmh and keyword. */
public class SearchFirstCommitSuiteTest {

	public static Test suite() {
		TestSuite suite = new TestSuite("first commit tests: search, inmh, keyword");
		suite.addTestSuite(belroria.search.index.SearchIndex_Test.class);
		suite.addTestSuite(belroria.search.index.SearchIndex_Test2.class);
		suite.addTestSuite(belroria.search.HMIndexerTest.class);
		suite.addTestSuite(belroria.inmh.link.HelpReferenceLinks_Test.class);
		suite.addTestSuite(belroria.inmh.INeedMoreHelpItem_Test.class);
		suite.addTestSuite(belroria.inmh.INeedMoreHelpManager_Test.class);
		suite.addTestSuite(belroria.keyword.ResourceSet_Test.class);
		return suite;
	}
}
