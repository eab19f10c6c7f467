/*
 * Runs the query "about belroria" against the pages index through the HMIndexSearcher singleton;
 * one test requires at least one hit and the other only prints each hit's title.
 */
package belroria.search;

import junit.framework.TestCase;

public class HMSearcherTest extends TestCase {
	public HMSearcherTest(String name) {
		super(name);
	}

	public void testPages() throws Exception {
		Hit [] hits = HMIndexSearcher.getInstance().searchFor(("pages"), "about belroria");
		assertTrue(hits.length > 0);
	}
	public void testPagePrint() throws Exception {
		Hit [] hits = HMIndexSearcher.getInstance().searchFor(("pages"), "about belroria");
		
		System.out.println("Hits: " + hits.length);
		for (int i = 0; i < hits.length; i++) {
			String title = hits[i].getTitle();
			System.out.println("Found: " + title);
		}

	}

}
