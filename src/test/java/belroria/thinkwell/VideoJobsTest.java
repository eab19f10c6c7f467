/*
 * Follows the video catalogue from seeded hm_videos rows through the navigator servlet and the
 * sitemap generator. setUp calls tearDown first, so leftovers from an aborted run are removed,
 * then inserts videos 92001 to 92003 under subject UseqT Algebra. tearDown deletes the derived
 * rows in TW_VIDEOS, TW_TOC and TW_SAMPLES and flushes all caches, so later tests read the
 * database again. The test parses first, because the navigator, sitemap and map lookups read the
 * tables ThinkwellParser fills.
 */
package belroria.thinkwell;

import java.io.File;

import javax.servlet.ServletException;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;

import belroria.JobTestDb;
import belroria.JobTestRequest;
import belroria.flusher.BelroriaFlusher;
import belroria.sitemap.VideoSitemapGenerator;

/**
 * The video map loaded from hm_videos by ThinkwellParser, then the navigator by path, type and
 * unknown video, and the sitemap and URL map.
 */
public class VideoJobsTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		tearDown();
		JobTestDb.update("INSERT INTO hm_videos(v, subject, l1, l2, l3) VALUES"
				+ " (92001, 'UseqT Algebra', 'Linear Equations', 'Solving', 'One Step'),"
				+ " (92002, 'UseqT Algebra', 'Linear Equations', 'Solving', 'Two Step'),"
				+ " (92003, 'UseqT Algebra', 'Linear Equations', 'Graphing', 'Slope')");
	}

	@Override
	protected void tearDown() throws Exception {
		JobTestDb.update("DELETE FROM TW_VIDEOS WHERE video_number BETWEEN 92001 AND 92003",
				"DELETE FROM TW_TOC WHERE subject = 'UseqT Algebra'", "DELETE FROM hm_videos WHERE subject = 'UseqT Algebra'",
				"DELETE FROM TW_SAMPLES WHERE sid = 9201");
		BelroriaFlusher.getInstance().flushAll();
	}

	public void testVideoMapNavigatorAndSitemap() throws Exception {
		ThinkwellParser.parseHmFile();
		assertEquals("4", JobTestDb.query("SELECT count(*) FROM TW_TOC WHERE subject = 'UseqT Algebra'"));
		// Marks video 92002, titled Two Step, as sample 9201; the samples request below expects it
		// as its first set.
		JobTestDb.update("INSERT INTO TW_SAMPLES SELECT 9201, vkey FROM TW_VIDEOS WHERE video_number = 92002");

		// Level-2 navigation to the Solving group lists its two videos in order, One Step then Two
		// Step, so index 1 is Two Step.
		JobTestRequest r = navigate("/VideoNavigatorServlet", null, "type", "level_2", "subject", "UseqT Algebra",
				"section", "Linear Equations", "group", "Solving");
		assertEquals("/videos/video_navigator.jsp", r.forwardedTo);
		VideoGroup group = (VideoGroup) r.attributes.get("videoGroup");
		assertEquals(2, group.getVideoSets().size());
		assertEquals("Two Step", group.getVideoSets().get(1).getTitle());

		// Path form: each segment is a title in lowercase with hyphens, and the last segment,
		// slope, gives a group titled Slope.
		r = navigate("/video-help", "/useqt-algebra/linear-equations/slope");
		assertEquals("Slope", ((VideoGroup) r.attributes.get("videoGroup")).getGroupTitle());
		// popup=true forwards to the popup page, and play is expected as the string 0.
		r = navigate("/VideoNavigatorServlet", null, "type", "samples", "popup", "true");
		assertEquals("/videos/video_navigator_popup.jsp", r.forwardedTo);
		assertEquals("0", r.attributes.get("play"));
		assertEquals("Two Step", ((VideoGroup) r.attributes.get("videoGroup")).getVideoSets().get(0).getTitle());
		try {
			// 92999 was never seeded; the servlet wraps the failure in a ServletException whose
			// cause carries the message.
			navigate("/VideoNavigatorServlet", null, "type", "view", "video", "92999");
			fail("showed an unknown video");
		} catch (ServletException e) {
			assertEquals("No such video", e.getCause().getMessage());
		}

		File out = new File("target/test-work/sitemap");
		// Cleared and recreated so output from an earlier run cannot satisfy the file checks.
		FileUtils.deleteDirectory(out);
		out.mkdirs();
		VideoSitemapGenerator vsg = new VideoSitemapGenerator();
		vsg.loadArgs(new String[] { "-sitemap-template=src/main/resources/belroria/sitemap/video_sitemap.vm",
				"-sitemap=" + out + "/sitemap.xml", "-urlmap-template=src/main/resources/belroria/sitemap/video_urlmap.vm",
				"-urlmap=" + out + "/urlmap.txt", "-hostname=localhost" });
		vsg.init();
		vsg.create();
		// Each URL map line pairs the hyphenated path with the video number, separated by a tab.
		assertTrue(FileUtils.readFileToString(new File(out, "urlmap.txt"), "UTF-8").contains("/video-help/useqt-algebra/linear-equations/two-step\t92002"));
		assertTrue(FileUtils.readFileToString(new File(out, "sitemap.xml"), "UTF-8").contains("<video:title>Slope</video:title>"));

		assertEquals(2, VideoMapManager.getInstance().lookup("4980").length);
	}

	static JobTestRequest navigate(String servletPath, String pathInfo, String... params) throws Exception {
		// Builds a request from the servlet path, the path info and name/value pairs, and calls
		// doPost with a null response; the forward target and request attributes are read back
		// from the JobTestRequest.
		JobTestRequest r = new JobTestRequest(servletPath, pathInfo, params);
		new VideoNavigatorServlet().doPost(r.request(), null);
		return r;
	}
}
