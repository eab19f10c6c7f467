/*
 * JUnit tests that load the testset_sample set from a server on localhost port 8081 and check its
 * question count and question HTML.
 */
package belroria.testset;

import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

public class TestSet_Test extends TestCase {

	/**
	 * JUnit 3 creates one instance per test method, so each test builds and loads its own TestSet.
	 */
	TestSet _testSet = new TestSet("testset_sample", "http://localhost:8081");
	
	public TestSet_Test(String name) throws Exception {
		super(name);
	}

	public void testCreateTestSet() throws Exception {
		assertNotNull(_testSet);
		
		assertTrue(_testSet.getQuestionCount() > 0);
	}
	
	public void testEachQuestion() throws Exception {		
		
		List<TestSetQuestion> ql = _testSet.getQuestions();
		assertNotNull(ql);
		Iterator<TestSetQuestion> it = ql.iterator();
		
		// Becomes true once any question's HTML contains value="true"; the last assert requires at
		// least one such question in the set.
		boolean hasTrue=false;
		while(it.hasNext()) {
			TestSetQuestion q = it.next();
			String qh = q.getQuestionHtml();
			assertNotNull(qh);
			assertTrue(qh.length()>0);
			assertTrue(qh.indexOf("question") > -1);
			if(qh.indexOf("value=\"true\"") > -1)
				hasTrue = true;
		}
		assertTrue(hasTrue);
	}
}
