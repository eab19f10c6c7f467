/*
 * Tests the help-resource pipeline on the search test data: map and link XML are written to a temp
 * directory, loaded into the inmh_map, inmh_range and inmh_link tables, then read back by SQL,
 * through a solution's help list, a union over two problems, a DWR call and the static writer's
 * JSON file. setUp loads the test data and flushes the help manager before each test. tearDown
 * removes that data and the temp directory. A third test turns raw text and tab-separated link
 * files into the XML the loaders read.
 */
package belroria.inmh;

import static belroria.search.SearchTestData.PID1;
import static belroria.search.SearchTestData.PID2;
import static belroria.search.SearchTestData.query;

import belroria.BelroRiaProperties;
import belroria.ProblemID;
import belroria.SolutionManager;
import belroria.inmh.link.HelpReferenceLinks;
import belroria.inmh.link.RawToXml;
import belroria.inmh.writer.INeedMoreStaticWriter;
import belroria.search.SearchTestData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;

/**
 * The help-resource maps (INeedMoreHelpIndex) and links (HelpReferenceLinks) load into the
 * inmh tables, INeedMoreHelpManager returns a solution's help items, INeedMoreStaticWriter writes
 * them beside the static solution, DWRAccess answers over HTTP; RawToXML/RawToXml make the XML.
 */
public class InmhJobsTest extends TestCase {

	/**
	 * Two references for book srchqta: the exact range 1,1,1,1 gives order.html, and the wildcard
	 * range 1,*,*,* with keyword slope gives slope.html. The assertions expect PID1 to hit the
	 * first and PID2 the second, each file prefixed by the fileBase, as in srchqt/order.html.
	 */
	static final String INMH = "<inmh textcode='srchqta' fileBase='srchqt'>"
			+ "<help-reference range='srchqta,1,1,1,1'><help-items><help-item title='Order of Operations' file='order.html'/></help-items></help-reference>"
			+ "<help-reference range='srchqta,1,*,*,*'><key-words>slope</key-words>"
			+ "<help-items><help-item title='Slope of a Line' file='slope.html'/></help-items></help-reference></inmh>";

	/**
	 * Three linked-item keys hang on slope.html, but the test expects only two link titles back,
	 * listed by key in descending order.
	 */
	static final String LINKS = "<help-reference-links type='video' file-base='srchqt'><help-reference-link file='slope.html'>"
			+ "<linked-item key='98101'/><linked-item key='987'/><linked-item key='98999'/></help-reference-link></help-reference-links>";

	/**
	 * Shared by the file-based tests and deleted in tearDown, so each run starts without files
	 * from the last.
	 */
	File tmp = new File(System.getProperty("java.io.tmpdir"), "srchqt-inmh");

	@Override
	protected void setUp() throws Exception {
		SearchTestData.load();
		INeedMoreHelpManager.flush();
	}

	@Override
	protected void tearDown() throws Exception {
		SearchTestData.remove();
		FileUtils.deleteDirectory(tmp);
	}

	public void testLoadMapsAndLinksThenServeTheItems() throws Exception {
		SearchTestData.write(new File(tmp, "a.inmh"), INMH);
		SearchTestData.write(new File(tmp, "links.xml"), LINKS);
		new INeedMoreHelpIndex(new File(tmp, "a.inmh")).process();
		// The links file's file-base srchqt plus file slope.html gives the key srchqt/slope.html
		// that the link query below filters on.
		HelpReferenceLinks.parseXml(new File(tmp, "links.xml")).processLinks();

		assertEquals("srchqt/order.html", query("SELECT file FROM inmh_map WHERE guid = '" + PID1 + "'"));
		assertEquals("srchqt/slope.html", query("SELECT file FROM inmh_map WHERE guid = '" + PID2 + "'"));
		assertEquals("Solving linear equations|Slope in three digits",
				query("SELECT link_title FROM inmh_link WHERE file = 'srchqt/slope.html' ORDER BY link_key DESC"));

		// Each title gets a trailing bar, so contains checks match whole titles such as "Slope of
		// a Line|".
		String titles = "";
		for (INeedMoreHelpItem item : SolutionManager.getSolution(PID2).getINeedMoreHelp())
			titles += item.getTitle() + "|";
		assertTrue(titles, titles.contains("Slope of a Line|") && titles.contains("Solving linear equations|"));

		String union = "";
		// The union over PID1 and PID2 for the tag review is expected, in its first group, to hold
		// one file per problem in problem order: order.html, then slope.html.
		for (INeedMoreHelpItem item : INeedMoreHelpManager.getInstance().getHelpItemsUnion(Arrays.asList(new ProblemID(PID1), new ProblemID(PID2)), new String[] { "review" }).get(0).getResources())
			union += item.getFile() + "|";
		assertEquals("srchqt/order.html|srchqt/slope.html|", union);

		// The DWR answer is expected to pair each file with its title as file:title.
		String items = SearchTestData.dwr("DWRAccess", "getItems", PID2);
		assertTrue(items, items.contains("srchqt/slope.html:Slope of a Line"));

		// The writer for book srchqta puts inmh_list.json in PID2's solution directory under the
		// web base. The check below expects an anchor under /belroria_help/ and the linked video
		// title.
		new INeedMoreStaticWriter("srchqta").writeFiles();
		File list = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase() + new belroria.ProblemID(PID2).getSolutionPath_DirOnly("solutions"), "inmh_list.json");
		String html = FileUtils.readFileToString(list, "UTF-8");
		assertTrue(html, html.contains("<a href=\"/belroria_help/srchqt/slope.html\">Slope of a Line</a>") && html.contains("Solving linear equations"));
	}

	/** a book's help file loaded again replaces that book's ranges */
	public void testReloadReplacesTheBooksRanges() throws Exception {
		// The second load, with range 1,2,*,*, must leave only its own range for srchqta and map
		// every srchqt guid to slope2.html.
		new INeedMoreHelpIndex(INMH).process();
		new INeedMoreHelpIndex("<inmh textcode='srchqta' fileBase='srchqt'><help-reference range='srchqta,1,2,*,*'>"
				+ "<help-items><help-item title='Slope again' file='slope2.html'/></help-items></help-reference></inmh>").process();
		assertEquals("srchqta,1,2,*,*", query("SELECT `range` FROM inmh_range WHERE textcode = 'srchqta'"));
		assertEquals("srchqt/slope2.html", query("SELECT DISTINCT file FROM inmh_map WHERE guid LIKE 'srchqt%'"));
	}

	public void testRawFilesBecomeTheLoadersXml() throws Exception {
		File home = new File(BelroRiaProperties.getInstance().getBelroRiaHome(), "inmh");
		File links = new File(BelroRiaProperties.getInstance().getTempDirectory(), "links.txt");
		try {
			// Raw format: a range line, then one title per line, with a blank line ending the
			// entry. The asserts expect the range prefixed with brown97, and the title "Basic
			// Operations" to become basic_operations.html.
			SearchTestData.write(new File(home, "raw.txt"), "1,1,1,1\nOrder of Operations\nBasic Operations\n\n1,2,*,*\nSlope of a Line\n");
			RawToXML.main(new String[0]);
			INMH inmh = new INeedMoreHelpIndex(new File(home, "index.inmh")).getIndex();
			assertEquals("brown97,1,2,*,*", inmh.getReferences()[1].getRange());
			assertEquals("basic_operations.html", inmh.getReferences()[0].getHelpItems()[1].getFile());

			// One file per line, a tab, then comma-separated keys, so 98102 is expected as the
			// second linked item.
			SearchTestData.write(links, "srchqt/slope.html\t98101,98102\n");
			// RawToXml prints its XML to System.out, so output is captured into a buffer and
			// restored in finally even if the tool throws.
			PrintStream out = System.out;
			ByteArrayOutputStream xml = new ByteArrayOutputStream();
			System.setOut(new PrintStream(xml, true, "UTF-8"));
			try {
				RawToXml.main(new String[0]);
			} finally {
				System.setOut(out);
			}
			// The captured text has no root element, so it is wrapped in help-reference-links
			// before parsing.
			HelpReferenceLinks parsed = HelpReferenceLinks.parseXml("<help-reference-links type='video'>" + xml.toString("UTF-8") + "</help-reference-links>");
			assertEquals("98102", parsed.getReferenceLinks().get(0).getLinkedItems().get(1).getKey());
		} finally {
			FileUtils.deleteDirectory(home);
			links.delete();
		}
	}
}
