/*
 * Checks the image server, the tracker and the tutor page of the running web app through
 * TestWebApp.get. It also checks that the request-logging filter logged an IN and an OUT line for
 * the tracker. setUp stores two images under problem index useqt_1 for the requests to read, and
 * tearDown deletes them. A WriterAppender on the filter's logger collects the log in a
 * StringWriter, which is checked only after the appender is detached.
 */
package belroria.servlet;

import java.io.StringWriter;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;

import belroria.JobTestDb;
import belroria.TestWebApp;

/**
 * The image server, the tracker and the tutor page in the running web app, with the
 * request-logging filter acting on each request.
 */
public class WebJobsTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		// Deletes any useqt_1 rows left by an earlier run before inserting, so the insert never
		// meets rows already there.
		tearDown();
		// two 1x1 GIFs
		JobTestDb.update("INSERT INTO SOLUTIONIMAGES VALUES ('useqt_1', 'useqt_a.gif', 0x47494638396101000100800000000000ffffff21f90400000000002c00000000010001000002024401003b),"
				+ " ('useqt_1', 'useqt_b.gif', 0x47494638396101000100800000ffffff00000021f90400000000002c00000000010001000002024401003b)");
	}

	@Override
	protected void tearDown() throws Exception {
		JobTestDb.update("DELETE FROM SOLUTIONIMAGES WHERE PROBLEMINDEX = 'useqt_1'");
	}

	public void testImageTrackerTutorAndFilter() throws Exception {
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger.getLogger("belroria.filter.ThreadPoolLoggingFilter").addAppender(appender);
		try {
			String a = TestWebApp.get("/BelroRiaImageServer?imagename=useqt_a.gif");
			assertTrue(a.startsWith("GIF89a"));
			// The two stored images have different bytes, so equal bodies would mean the imagename
			// parameter did not pick the row.
			assertFalse(a.equals(TestWebApp.get("/BelroRiaImageServer?imagename=useqt_b.gif")));
			// A name with no row must give an empty body, not an error page.
			assertEquals("", TestWebApp.get("/BelroRiaImageServer?imagename=useqt_none.gif"));

			assertEquals("OK", TestWebApp.get("/BelroriaTracker?pid=useqt_1&id=useqmember&ads=top"));
			assertEquals("OK", TestWebApp.get("/BelroriaTracker?type=index&js=true"));
			assertEquals("", TestWebApp.get("/BelroriaTracker?pid="));

			assertTrue(TestWebApp.get("/TutorServlet/useqt_1").contains("<h1>Belroria Tutor</h1>"));
		} finally {
			Logger.getLogger("belroria.filter.ThreadPoolLoggingFilter").removeAppender(appender);
		}
		assertTrue(log.toString(), log.toString().contains("requestURI: /BelroriaTracker, [IN]"));
		assertTrue(log.toString().contains("requestURI: /BelroriaTracker, [OUT]"));
	}
}
