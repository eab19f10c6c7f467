/*
 * Checks that SearchProcess turns an XML search definition into a Search holding at least one
 * index whose first entry has an action and a pattern. It also checks that the video search
 * definition loads from the web base.
 */
package belroria.search.index;

import belroria.dwr.GeneralAccess;

import junit.framework.TestCase;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;

public class SearchIndex_Test extends TestCase {
	/**
	 * Three includes followed by three excludes under one index; setUp parses this string before
	 * each test.
	 */
	String xml = "<search name='inmh'>"
			+ "<index base='/belroria_help'>" + "<entry action='include' pattern='algebra1/.*'/>"
			+ "<entry action='include' pattern='algebra2/.*'/>"
			+ "<entry action='include' pattern='graphic_calculator/.*'/>"
			+ "<entry action='exclude' pattern='.*bak'/>"
			+ "<entry action='exclude' pattern='.*~'/>"
			+ "<entry action='exclude' pattern='.*index.*'/>"
			+ "</index>" 
			+ "</search>";


	String xml2 = "<search name='pages'>"
			+ "<index base='/'>" + "<entry action='exclude' pattern='.*'/>"
			+ "</index>"
			+ "</search>";

	Search _search;;

	public SearchIndex_Test() {
		SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));
	}
	
	
	public void setUp() throws Exception {
		_search = new SearchProcess(xml).getSearch();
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
	public void testFirstIndexEntryHasPattern() throws Exception {
		SearchEntry si = _search.getIndexes().get(0).getEntries().get(0);
		assertTrue(si.getAction() != null && si.getPattern() != null);
	}
	
	/**
	 * Reads /videos/video_search.xml under the configured web base, so it needs that file in
	 * place.
	 */
	public void testVideos1() throws Exception {
		_search = SearchProcess.getDefaultVideoSearch().getSearch();
		
		SearchEntry si = _search.getIndexes().get(0).getEntries().get(0);
		assertNotNull(si);
	}
	
	public void testVideos2() throws Exception {
		// Prints the output and only asserts that getSearchHitsVideos returns non-null output for
		// the term test.
		String html = new GeneralAccess().getSearchHitsVideos("test");			
		System.out.println(html);
		assertNotNull(html);
	}
}
