/*
 * Exercises Search.shouldIndex against a definition where the last matching entry wins and each
 * match is anchored at the start of the path.
 */
package belroria.search.index;

import junit.framework.TestCase;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;

public class SearchIndex_Test2 extends TestCase {

	/**
	 * Everything is excluded, then .html files are included, then four areas are excluded again.
	 * about.html matches .* and .*.html, so it is indexed, while a path containing PARTNER-PORTAL/
	 * also matches the last exclude and is dropped.
	 */
	String xml2 = "<search name='pages'>"
        + "<index base='/'>" 
			+ "<entry action='exclude' pattern='.*'/>" 
			+ "<entry action='include' pattern='.*.html'/>" 
			+ "<entry action='exclude' pattern='help/.*'/>"
			+ "<entry action='exclude' pattern='temp/.*'/>"
			+ "<entry action='exclude' pattern='partners/.*'/>"
			+ "<entry action='exclude' pattern='.*PARTNER-PORTAL/.*'/>"
			+ "</index>" 
			+ "</search>";

	Search _search;;

	public SearchIndex_Test2() {
		SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));
	}

	public void setUp() throws Exception {
		_search = new SearchProcess(xml2).getSearch();
	}

	public void testShouldNotExist() throws Exception {
		assertFalse(_search.shouldIndex("\\dev\\local\\hotmath2\\web\\PARTNER-PORTAL\\index.html"));
	}
	
	public void testBackslashInFileName() throws Exception {
		// Backslashes become slashes first; help/.* cannot match here because matching starts at
		// the leading slash, so the include stands.
		assertTrue(_search.shouldIndex("\\dev\\local\\hotmath2\\web\\about.html"));
	}
	
	public void testBackslashInFileNameNotExist() throws Exception {
		assertFalse(_search.shouldIndex("\\dev\\local\\hotmath2\\web\\about_NOTEXIST"));
	}		
	
	public void testHasEntry() throws Exception {
		assertFalse(_search.shouldIndex("partners/examplepartner/pages/index.html"));
	}
	public void testHasEntry1() throws Exception {
		assertTrue(_search.shouldIndex("about.html"));
	}
	
	public void testDoesNotHaveEntry() throws Exception {
		// Only .* matches these, so each stays excluded.
		assertFalse(_search.shouldIndex("/help"));
		assertFalse(_search.shouldIndex("/temp"));
		assertFalse(_search.shouldIndex("/partners"));
	}

	public void testParse() throws Exception {
		assertNotNull(_search);
	}

	public void testHasIndex() throws Exception {
		assertTrue(_search.getIndexes().size() > 0);
	}

	public void testHasEntriesInFirstIndex() throws Exception {
		assertTrue(_search.getIndexes().get(0).getEntries().size() > 0);
	}

}
