/*
 * JUnit checks for ProblemID: one built from a book name and ':' yields a non-null book, and the
 * id book_10_1_ps_10_10$4 reports problem-set problem number 4.
 */
package belroria.solution;

import belroria.ProblemID;

import junit.framework.TestCase;

public class ProblemID_Test extends TestCase {
    public ProblemID_Test(String name) {
        super(name);
    }
    
    public void testCreateMin() throws Exception {
        ProblemID pid = new ProblemID("testbook",':');
        assertTrue(pid.getBook()!=null);
    }
    
    public void testProblemSetProblemNumber() throws Exception {
        ProblemID pid = new ProblemID("book_10_1_ps_10_10$4");
        assertTrue(pid.getProblemSetProblemNumber() == 4);
    }
}
