/*
 * Seeds three keyword resources on top of the srchqt data and flushes ResourceKeyWordManager's
 * cache, so each test reads the fresh table. The first test runs the full match, checks
 * SOLUTION_RESOURCES rows and match counts, renders PID2's list, then reruns a single resource and
 * checks that the other matches survive. The other tests call the manager directly, with one
 * resource, an empty keyword list and a result cap.
 */
package belroria.keyword;

import static belroria.search.SearchTestData.PID1;
import static belroria.search.SearchTestData.PID2;
import static belroria.search.SearchTestData.query;
import static belroria.search.SearchTestData.update;

import belroria.ProblemID;
import belroria.SolutionManager;
import belroria.search.SearchTestData;

import junit.framework.TestCase;

/**
 * ResourceKeyWordManager matches the resources of RESOURCE_KEYWORDS to the solutions by
 * their keyword sequences, ResourceKeyWordUtils writes SOLUTION_RESOURCES, ResourceListWriter
 * writes a solution's list.
 */
public class KeywordJobsTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		SearchTestData.load();
		// Keywords are comma-separated and may hold patterns such as oper.*ions. The third
		// resource has none.
		update("INSERT INTO RESOURCE_KEYWORDS(resource_id,resource_title,resource_type,resource_path,resource_keywords) VALUES"
				+ "(98001,'Srchqt slope video','video','98101','slope, rise over run'),"
				+ "(98002,'Srchqt order review','review','/belroria_help/srchqt/order.html','order of oper.*ions, multiply.*before'),"
				+ "(98003,'Srchqt unused review','review','/x.html','')");
		ResourceKeyWordManager.getInstance().flush();
	}

	@Override
	protected void tearDown() throws Exception {
		SearchTestData.remove();
		ResourceKeyWordManager.getInstance().flush();
	}

	public void testMatchResourcesAndWriteTheList() throws Exception {
		// 0 runs every resource, whereas 98002 below limits the run to that one.
		ResourceKeyWordUtils.updateSolutionResourceTable(0);
		// PID1's statement contains order of operations, so 98002 matches it through its first
		// sequence, which is recorded as keyword_sequence.
		assertEquals("98002:order of oper.*ions", query("SELECT CONCAT(resource_id, ':', keyword_sequence) FROM SOLUTION_RESOURCES WHERE problemindex = '" + PID1 + "'"));
		assertEquals("98001:slope", query("SELECT CONCAT(resource_id, ':', keyword_sequence) FROM SOLUTION_RESOURCES WHERE problemindex = '" + PID2 + "'"));
		// Each resource counts the solutions it matched: one each for the first two, and none for
		// the keyword-less third.
		assertEquals("1|1|0", query("SELECT match_count FROM RESOURCE_KEYWORDS WHERE resource_id BETWEEN 98001 AND 98003 ORDER BY resource_id"));
		assertEquals("1", query("SELECT match_count FROM SOLUTIONS WHERE problemindex = '" + PID2 + "'"));

		String html = new ResourceListWriter(SolutionManager.getSolution(PID2)).getHtml();
		// The list groups resources by type under a header, and links each title to its
		// resource_path.
		assertTrue(html, html.contains("<th>Videos</th>") && html.contains("<a href=\"98101\">Srchqt slope video</a>") && !html.contains("order review"));

		// an update of one resource keeps the other resources' matches and the solutions' counts
		ResourceKeyWordUtils.updateSolutionResourceTable(98002);
		assertEquals("98001:slope", query("SELECT CONCAT(resource_id, ':', keyword_sequence) FROM SOLUTION_RESOURCES WHERE problemindex = '" + PID2 + "'"));
		assertEquals("1", query("SELECT match_count FROM SOLUTIONS WHERE problemindex = '" + PID2 + "'"));
	}

	/** a resource id limits the matching to that resource; resources without keywords never match */
	public void testOneResourceAndNoKeywords() throws Exception {
		ResourceKeyWordManager manager = ResourceKeyWordManager.getInstance();
		String text = "order of operations and the slope";
		// Both keyworded resources match the text; 98003 adds nothing.
		assertEquals(2, manager.getResourcesFor(new ProblemID(PID1), text).size());
		assertEquals("Srchqt order review", manager.getResourcesFor(new ProblemID(PID1), text, 98002).get(0).getResource().getTitle());
		// Even text equal to its path does not match a resource with an empty keyword list.
		assertEquals(0, manager.getResourcesFor(new ProblemID(PID1), "/x.html", 98003).size());
	}

	/** matching stops after MAX_RESOURCES + 1 resources */
	public void testTooManyResources() throws Exception {
		for (int i = 0; i < 40; i++)
			update("INSERT INTO RESOURCE_KEYWORDS(resource_id,resource_title,resource_type,resource_path,resource_keywords) VALUES(" + (98100 + i)
					+ ",'many','review','/m.html','srchqtmany')");
		ResourceKeyWordManager.getInstance().flush();
		// All 40 resources match, so the assertion holds only while MAX_RESOURCES + 1 is at most
		// 40.
		assertEquals(ResourceKeyWordManager.MAX_RESOURCES + 1, ResourceKeyWordManager.getInstance().getResourcesFor(new ProblemID(PID1), "srchqtmany").size());
	}
}
