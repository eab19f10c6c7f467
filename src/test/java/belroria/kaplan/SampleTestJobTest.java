/*
 * Posts answer sets to TestServlet through JobTestRequest and checks the page it forwards to and
 * the request attributes it sets. The refused cases must end in a ServletException with the exact
 * message.
 */
package belroria.kaplan;

import javax.servlet.ServletException;

import junit.framework.TestCase;

import belroria.JobTestRequest;

/** The sample test scored by kaplan.TestServlet: right and wrong answers, a missing and an unknown one. */
public class SampleTestJobTest extends TestCase {

	/**
	 * Names and values alternate: seven questions, each paired with a posted answer id.
	 */
	static final String[] ANSWERS = { "test_question_1", "3487", "test_question_2", "3488", "test_question_3", "3494",
			"test_question_4", "3500", "test_question_5", "3504", "test_question_6", "3510", "test_question_7", "3523" };

	public void testScoreAnswers() throws Exception {
		JobTestRequest r = new JobTestRequest("/kaplan/TestServlet", null, ANSWERS);
		new TestServlet().doPost(r.request(), null);
		assertEquals("test_sample_sat_results.jsp", r.forwardedTo);
		// Five of the seven posted answers are scored correct; the second is one of the wrong
		// ones.
		assertEquals("5", r.attributes.get("answers_correct"));
		TestServlet.TestAnswers[] answers = (TestServlet.TestAnswers[]) r.attributes.get("answers");
		assertEquals(7, answers.length);
		assertTrue(answers[0].correct);
		assertFalse(answers[1].correct);
		// answer_string holds what the servlet makes of the answer, not the posted id 3488.
		assertEquals("90", answers[1].answer_string);
	}

	public void testMissingAndUnknownAnswer() throws Exception {
		String[] missing = new String[ANSWERS.length - 2];
		// Copying all but the last two entries drops the test_question_7 pair.
		System.arraycopy(ANSWERS, 0, missing, 0, missing.length);
		assertRefused("radio label 'test_question_7' not found", missing);
		String[] unknown = ANSWERS.clone();
		// Index 1 is the value of test_question_1.
		unknown[1] = "1";
		assertRefused("Answer '1' not found", unknown);
	}

	static void assertRefused(String message, String[] params) throws Exception {
		try {
			new TestServlet().doPost(new JobTestRequest("/kaplan/TestServlet", null, params).request(), null);
			// fail is outside the catch for ServletException, so a request that gets scored still
			// fails the test.
			fail("scored: " + message);
		} catch (ServletException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
