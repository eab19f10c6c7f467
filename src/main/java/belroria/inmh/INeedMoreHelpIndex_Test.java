/*
 * JUnit 3 tests that parse an inline INMH document with four help references. They check the
 * parsed tree, key words, chapters and guid resolution, then run the full database load. The
 * constructor registers a verbose log listener, and setUp builds a fresh index for every test.
 */
package belroria.inmh;

import junit.framework.TestCase;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;

public class INeedMoreHelpIndex_Test extends TestCase {
	/**
	 * Four references share the fileBase 'algebra1' and the same two help items. Only the first
	 * has key-words; the later ones use '*' in more of their range fields.
	 */
	String xml = "<inmh fileBase='algebra1'>" + 
	    "<help-reference range='BROWN97,1-4,1,Written Exercises,1-6'>"
		+ "<key-words>Basic Operations, Order of Operations</key-words>" 
		+ "<help-items>"
		+ "<help-item title='Order of Operations' file='order_of_operations.html'/>"
		+ "<help-item title='Basic Operations' file='basic_operations.html'/>"
		+ "</help-items>" 
		+ "</help-reference>"
		
		+ "<help-reference range='BROWN97,1,*,Written Exercises,7-12'>" 
		+ "<help-items>"
		+ "<help-item title='Order of Operations' file='order_of_operations.html'/>"
		+ "<help-item title='Basic Operations' file='basic_operations.html'/>"
		+ "</help-items>" 
		+ "</help-reference>"
		
		+ "<help-reference range='BROWN97,1,*,*,*'>" 
		+ "<help-items>"
		+ "<help-item title='Order of Operations' file='order_of_operations.html'/>"
		+ "<help-item title='Basic Operations' file='basic_operations.html'/>"
		+ "</help-items>"
		+ "</help-reference>"

		+ "<help-reference range='brown97,1,2,written exercises,9-28,8'>" 
		+ "<help-items>"
		+ "<help-item title='Order of Operations' file='order_of_operations.html'/>"
		+ "<help-item title='Basic Operations' file='basic_operations.html'/>"
		+ "</help-items>"
		+ "</help-reference>"
		+ "</inmh>";

	INeedMoreHelpIndex _inmh;

	public INeedMoreHelpIndex_Test() {
		SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));
	}
	
	public void setUp() throws Exception {
		_inmh = new INeedMoreHelpIndex(xml);
	}

	public void testParse() throws Exception {
		INMH index = _inmh.getIndex();
		assertNotNull(index);
		HelpReference[] hr = index.getReferences();
		assertTrue(hr.length == 4);
		// The book of the second reference's solution range must match the first range field,
		// 'BROWN97'.
		assertTrue(hr[1].getSolutionRange().getInfo().book.equals("BROWN97"));
	}

	public void testKeyWords() throws Exception {
		String kw = _inmh.getIndex().getReferences()[0].getKeyWords();
		assertNotNull(kw);
	}

	public void testGetChapter() throws Exception {
		// The first reference's range must yield at least three chapters, with the third being
		// "3".
		String[] chapters = _inmh.getIndex().getReferences()[0].getSolutionRange().getChapters();
		assertNotNull(chapters);
		assertTrue(chapters.length > 2);
		assertTrue("3".equals(chapters[2]));
	}

	public void testGetSolutions() throws Exception {
		INMH index = _inmh.getIndex();
		assertNotNull(index);
		HelpReference[] hr = index.getReferences();
		String[] guids = hr[0].getSolutions();
		assertNotNull(guids);
		assertTrue(guids.length > 0);
	}

	/**
	 * Checks that a range containing '*' still resolves to at least one guid.
	 */
	public void testGetSolutionsWild() throws Exception {
		INMH index = _inmh.getIndex();
		assertNotNull(index);
		HelpReference[] hr = index.getReferences();
		String[] guids = hr[1].getSolutions();
		assertNotNull(guids);
		assertTrue(guids.length > 0);
	}

	public void testGetSolutionsWild2() throws Exception {
		INMH index = _inmh.getIndex();
		assertNotNull(index);
		HelpReference[] hr = index.getReferences();
		String[] guids = hr[2].getSolutions();
		assertNotNull(guids);
		assertTrue(guids.length > 0);
	}

	/**
	 * Writes to the database configured in BelroRiaProperties and checks help files under its web
	 * base; the test passes if no exception is thrown.
	 */
	public void testGetProcess() throws Exception {
		_inmh.process();
	}
}
