package belroria.search;

import static belroria.search.SearchTestData.dwr;

import belroria.BelroRiaException;
import belroria.TestWebApp;

import junit.framework.TestCase;

/**
 * HMIndexer writes the six indexes from the web tree and the database, HMIndexSearcher
 * finds what was indexed, the DWR searches answer over HTTP with their HTML.
 */
public class SearchJobsTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		SearchTestData.load();
		// The index is built after the data is loaded. tearDown rebuilds it without the data, so
		// srchqt entries do not reach other tests.
		new HMIndexer().createIndex();
		// Flushes so the searcher opens the index just written.
		HMIndexSearcher.flush();
	}

	@Override
	protected void tearDown() throws Exception {
		SearchTestData.remove();
		new HMIndexer().createIndex();
		HMIndexSearcher.flush();
	}

	public void testIndexThenSearchOverDwr() throws Exception {
		String books = dwr("GeneralAccess", "getSearchHitsBooks", "algebra");
		// The answer is a script string, so quotes in the HTML arrive escaped as \".
		assertTrue(books, books.contains("/help/bookindexes/srchqta\\\">Srchqt Algebra Course") && !books.contains("srchqtg"));
		String inmh = dwr("GeneralAccess", "getSearchHits", "slope");
		assertTrue(inmh, inmh.contains("/belroria_help/srchqt/slope.html") && !inmh.contains("order.html"));
		String videos = dwr("GeneralAccess", "getSearchHitsVideos", "linear");
		assertTrue(videos, videos.contains("video=98101") && videos.contains("video=98102"));
		assertTrue(dwr("DWRAccess", "getSearchHits", "rise").contains("slope.html"));
		assertTrue(dwr("GeneralAccess", "getSearchHitsVideos", "qqzzyx").contains("No videos found"));
		// A malformed query over DWR gives a zero-count answer instead of an error.
		assertTrue(dwr("GeneralAccess", "getSearchHits", "slope AND (").contains("'0','0',null)"));
	}

	/** a page indexed after the app has searched is a hit once the app's caches are flushed */
	public void testFlushSearchesTheNewIndex() throws Exception {
		assertFalse(dwr("GeneralAccess", "getSearchHits", "narwhal").contains("narwhal.html"));
		SearchTestData.page("belroria_help/srchqt/narwhal.html", "Narwhal", "<div id='hm_content'><h1>Narwhal</h1>\nThe narwhal tusk.</div>");
		new HMIndexer().createIndex();
		// The DWR answers come from the web app, so its caches are flushed through its own
		// request.
		TestWebApp.get("/tutor?pid=" + SearchTestData.PID1 + "&flush=true");
		assertTrue(dwr("GeneralAccess", "getSearchHits", "narwhal").contains("/belroria_help/srchqt/narwhal.html"));
	}

	/** what goes into each index: pages need hm_content and a heading, flash links become activities,
	 *  offline and repeated videos, books without load order and solutions with fewer than 3 steps stay out */
	public void testIndexRules() throws Exception {
		HMIndexSearcher searcher = HMIndexSearcher.getInstance();
		// Only about.html matches zebrafish; noheading.html has hm_content but no heading, so
		// yakfur is absent.
		assertEquals(1, searcher.searchFor("pages", "zebrafish").length);
		assertEquals(0, searcher.searchFor("pages", "yakfur").length);
		Hit[] activity = searcher.searchFor("activities", "pizza");
		assertEquals(2, activity.length);
		assertTrue(activity[0].getUrl() + activity[1].getUrl(),
				(activity[0].getUrl() + activity[1].getUrl()).contains("/util/hm_flash_movie.html?movie=/swf/pizza.swf&title=Fraction%20Pizza"));
		// Two online rows share video_number 98102, and the quokka one is indexed once; the
		// offline row (online = 0) is not indexed.
		assertEquals(1, searcher.searchFor("video", "quokka").length);
		assertEquals(0, searcher.searchFor("video", "offline").length);
		// srchqtx has LOADORDER 0.
		assertEquals(0, searcher.searchFor("book", "hidden").length);
		assertEquals(1, searcher.searchFor("solutions", "slope").length);
		// The kangaroo solution has a single step.
		assertEquals(0, searcher.searchFor("solutions", "kangaroo").length);
		assertEquals(1, searcher.searchForAll("zebrafish").get("pages").getHits().length);
	}

	public void testBadQueries() throws Exception {
		try {
			HMIndexSearcher.getInstance().searchFor("inmh", "slope AND (");
			fail("malformed query");
		} catch (BelroRiaException e) {
		}
		try {
			// An empty query throws rather than returning no hits.
			HMIndexSearcher.getInstance().searchForAll("");
			fail("empty query");
		} catch (BelroRiaException e) {
		}
		assertEquals(0, HMIndexSearcher.getInstance().searchFor("pages", "qqzzyx").length);
	}
}
