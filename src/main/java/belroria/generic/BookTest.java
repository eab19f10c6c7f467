/*
 * JUnit 3 tests of Book that load the book with text code minialg1gt from the database in setUp
 * before each test. They check the neighbour links between problems and that problem statements
 * and URLs are filled in. _testCreation does not begin with "test", so JUnit 3 does not run it.
 */
package belroria.generic;

import junit.framework.TestCase;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;

/** Test the Book object
 * 
 */
public class BookTest extends TestCase {
	Book _book;
	public BookTest(String name) {
		super(name);
		// JUnit builds one instance per test method, so a verbose listener is added for each of
		// them.
		SbLogger.addLogListener(new SbLoggerListenerImplVerbose());
	}
	
	public void setUp() throws Exception {
		_book = new Book("minialg1gt");
	}
	
	public void testGetNextPrev() throws Exception {
		Problem[] probs = _book.getProblems();
		
		// This needs at least five problems. Problems 2 and 4 must be the previous and next of
		// problem 3, both through its own fields and through the Book lookups by GUID.
		String prev = probs[2].getProblemID().getGUID();
		String guid = probs[3].getProblemID().getGUID();
		String next = probs[4].getProblemID().getGUID();
		
		assertNotNull(next);
		assertNotNull(prev);
		assertNotNull(guid);
		
		assertTrue(probs[3].getNextGUID().equals(next));
		assertTrue(probs[3].getPrevGUID().equals(prev));
		
		String bnext = _book.getNextGUID(guid);
		String bprev = _book.getPrevGUID(guid);
		
		assertTrue(bnext.equals(next));
		assertTrue(bprev.equals(prev));
	}

	public void _testCreation() throws Exception {
		assertNotNull(_book);
		assertTrue(_book.getTitle() != null);
		assertTrue(_book.getChapters().length > 0);
		
		Chapter chap = _book.getChapters()[0];
		assertNotNull(chap);
		
		assertNotNull(chap.getTitle());
	}
	
	public void testProblemStatements() throws Exception {

		assertNotNull(_book);
		
		Chapter chap = _book.getChapters()[0];
		
		Section section = chap.getSections()[0];
		Problem[] probs = section.getProblems();
		assertTrue(probs.length > 0);
		
		for (int i = 0; i < probs.length; i++) {
			String statement = probs[i].getProblemStatement();
			assertTrue(statement != null && statement.length() > 0);
			
			String path = probs[i].getProblemURL();
			// Each problem URL must contain a double slash, such as the separator after a URL
			// scheme.
			assertTrue(path.indexOf("//") > -1);
		}
	}
}
