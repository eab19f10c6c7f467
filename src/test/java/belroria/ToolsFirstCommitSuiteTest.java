package belroria;

import junit.framework.Test;
import junit.framework.TestSuite;

/** The first commit's own tests (they live in src/main/java) of the tools' packages. */
public class ToolsFirstCommitSuiteTest {

	/**
	 * Only HtmlAbsoluteToRelative_Test runs here. Other tool tests run only once they are listed.
	 */
	public static Test suite() {
		TestSuite suite = new TestSuite("first commit tests of the tools");
		suite.addTestSuite(belroria.util.HtmlAbsoluteToRelative_Test.class);
		return suite;
	}
}
