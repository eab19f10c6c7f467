package belroria;

import junit.framework.Test;
import junit.framework.TestSuite;

/** The first commit's own tests (they live in src/main/java) of the parts now in the build. */
public class FirstCommitSuiteTest {

	/**
	 * addTestSuite runs every test method of a class. A test class that is not listed here does
	 * not run with this suite.
	 */
	public static Test suite() {
		TestSuite suite = new TestSuite("first commit tests");
		suite.addTestSuite(belroria.solution.SolutionPostProcess_Test.class);
		suite.addTestSuite(belroria.solution.variable.SolutionDynamicInfo_Test.class);
		suite.addTestSuite(belroria.solution.ProblemID_Test.class);
		suite.addTestSuite(belroria.solution.SolutionParser_Test.class);
		suite.addTestSuite(belroria.BelroRiaTokenReplacements_Test.class);
		suite.addTestSuite(belroria.BelroRiaUtilities_Test.class);
		return suite;
	}
}
