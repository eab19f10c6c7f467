package belroria.nettrekker;

import belroria.BelroRiaProperties;
import belroria.search.SearchTestData;

import java.io.File;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;

/**
 * Job 4: HMInmhIndexWriterImplForNettrekker writes the inmh index of the help pages, NtSearchIndex
 * turns it into the partner's tab-separated list.
 */
public class NettrekkerJobTest extends TestCase {

	File out = new File(BelroRiaProperties.getInstance().getBelroRiaHome(), "web/help/nettrekker_inmh.txt");

	@Override
	protected void setUp() throws Exception {
		SearchTestData.load();
	}

	@Override
	protected void tearDown() throws Exception {
		SearchTestData.remove();
		new HMInmhIndexWriterImplForNettrekker().writeIndex();
		out.delete();
		out.getParentFile().delete();
	}

	public void testPartnersInmhList() throws Exception {
		new HMInmhIndexWriterImplForNettrekker().writeIndex();
		out.getParentFile().mkdirs();
		new NtSearchIndex().createIndexesInmh();
		String list = FileUtils.readFileToString(out, "UTF-8");
		assertTrue(list, list.startsWith("fee_id\tunique_id\ttitle_prefix\ttitle\tURL\t"));
		assertTrue(list, list.contains("Math Review Topics:\tSlope of a Line\thttp://www.mathtutor.example/belroria_help/srch9t/slope.html\t"));
		assertTrue(list, list.contains("Read an engaging review lesson on:  Order of Operations."));
	}
}
