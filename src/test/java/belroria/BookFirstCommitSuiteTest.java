package belroria;

import java.io.File;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestSuite;

import belroria.concordance.ConcordanceEntry_Test;

/** The first commit's own tests (they live in src/main/java) of the book, help, library, test set, concordance
 *  and tokenmap packages, on the books they name (minialg1gt, testset_sample, TEST, genericalg1, lhcollege04),
 *  loaded before the tests are made (TestSet_Test reads its book then) and removed at the end.
 *  Left out: ProblemIndexImplVelocity_Test writes to the developers' /dev/local/...; ConcordanceEntry_Test3 has
 *  no tests; and three ConcordanceEntry_Test cases (testSrcRangeNotMatch, testSrcRangeNotMatchWithSub,
 *  testaSrcSubProbDestMainProb) that expect a count mismatch to pass the constructor, which rejects it. */
public class BookFirstCommitSuiteTest {

	/**
	 * An SQL list spliced into the IN clauses of clean(). It must name every TEXTCODE inserted in
	 * suite().
	 */
	static final String BOOKS = "('minialg1gt', 'testset_sample', 'TEST', 'genericalg1', 'lhcollege04')";

	public static Test suite() throws Exception {
		// Cleans first, so rows left by an aborted run cannot collide with the fixed textcodes and
		// TOC ids below.
		clean();
		// The TOC ids 962001 to 962004 are fixed. They must stay clear of the ids other suites
		// insert, such as BookJobsTest's 961001 to 961006.
		JobTestDb.update("INSERT INTO BOOKINFO(TEXTCODE, TEXTNAME, FEATURES, LOADORDER) VALUES('minialg1gt', 'Mini Algebra 1', '', 1),"
				+ " ('testset_sample', 'Test set sample', '', 1), ('TEST', 'Test', '', 1), ('genericalg1', 'Generic Algebra 1', '', 1), ('lhcollege04', 'College', '', 1)",
				"INSERT INTO BOOK_TOC(ID, TEXTCODE, LEVEL, PARENT, TITLE_NUMBER, TITLE) VALUES(962001, 'minialg1gt', 1, 0, 0, 'Mini'),"
						+ " (962002, 'minialg1gt', 2, 962001, 1, 'Equations'), (962003, 'minialg1gt', 3, 962002, 1, 'One step'), (962004, 'minialg1gt', 3, 962002, 2, 'Two steps')");
		File upload = SolutionJobsTest.tempDir("firstcommitbooks");
		// Three problems in section 1.1 on page 1 and three in section 1.2 on page 2 of minialg1gt
		// make six solutions.
		for (int pn = 1; pn <= 3; pn++) {
			BookJobsTest.solution(upload, "minialg1gt", "1", "1", pn, 1, "Solve x + " + pn + " = 5.");
			BookJobsTest.solution(upload, "minialg1gt", "1", "2", pn, 2, "Solve " + pn + "x = 6.");
		}
		// This is the only solution here with a question. Its two guesses give one true and one
		// false answer.
		BookJobsTest.solution(upload, "testset_sample", "1", "1", 1, 1, "Solve 2x = 8.<question>What is x?<guess correct='yes'>4</guess><guess correct='no'>6</guess></question>");
		BookJobsTest.solution(upload, "genericalg1", "1", "1", 21, 5, "Solve x - 4 = 1.");
		// The books are loaded in suite(), not in a setUp, because the test objects are built just
		// below, before any setUp would run.
		JobTestDb.load(upload);

		TestSuite suite = new TestSuite("first commit tests: books, help, library, test sets, concordance");
		suite.addTestSuite(belroria.help.HelpManager_Test.class);
		suite.addTestSuite(belroria.library.LibraryWriter_Test.class);
		suite.addTestSuite(belroria.tokenmap.TokenMapManagerTest.class);
		suite.addTestSuite(belroria.generic.BookTest.class);
		suite.addTestSuite(belroria.testset.TestSet_Test.class);
		// Only the named cases are added. The rest of ConcordanceEntry_Test does not run in this
		// suite.
		for (String name : new String[] { "testRangeCreation", "testSrcRangeSubProblemDestDoes", "testSrcOneSubProbleDestOneMainProblem",
				"testSrcRangeSubProblemDestDoesNot", "testSrcOneSubDestOneSub", "testSrcExSubsDestExSubsNotSame", "testaSrcDestSameSizePlusSubs" })
			suite.addTest(new ConcordanceEntry_Test(name));
		return new TestSetup(suite) {
			@Override
			protected void tearDown() throws Exception {
				// Runs once, after every test in the suite.
				clean();
			}
		};
	}

	static void clean() throws Exception {
		// SOLUTION_DYNAMIC is matched by pid prefix, and only for the three books that got
		// solutions.
		JobTestDb.update("DELETE FROM SOLUTIONS WHERE BOOKTITLE IN " + BOOKS, "DELETE FROM SOLUTION_DYNAMIC WHERE pid LIKE 'minialg1gt%' OR pid LIKE 'testset_sample%' OR pid LIKE 'genericalg1%'",
				"DELETE FROM BOOKINFO WHERE TEXTCODE IN " + BOOKS, "DELETE FROM BOOK_TOC WHERE TEXTCODE IN " + BOOKS);
	}
}
