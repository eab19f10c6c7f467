/*
 * Runs three checks in this JVM against the running program. A Spider with a CheckBelroria
 * subclass crawls pages written under the web base. MailServerCheck sends a message, which the
 * test looks for in run/mail/new, and DiskSpace reports the free percentage of an absolute folder.
 */
package belroria.util.linkcheck;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;

import belroria.BelroRiaProperties;
import belroria.util.DiskSpace;
import belroria.util.MailServerCheck;

/** The checks: the link checker on the started program's pages, the mail server check, the disk report. */
public class ToolChecksTest extends TestCase {

	public void testLinkCheckCrawlsTheProgramsPagesAndReportsBrokenOnes() throws Exception {
		File dir = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase(), "static/toolqt/links");
		FileUtils.writeStringToFile(new File(dir, "a.html"), "<a href=\"b.html\">b</a> <a href=\"gone.html\">x</a> "
				+ "<a href=\"mailto:t@x.example\">m</a> <a href=\"http://localhost:1/other.html\">o</a>", "UTF-8");
		FileUtils.writeStringToFile(new File(dir, "b.html"), "<a href=\"a.html#top\">a</a> <a href=\"/init\">init</a>", "UTF-8");
		final List<String> errors = new ArrayList<String>();
		// The override collects the path of each URL the spider reports as failing.
		CheckBelroria check = new CheckBelroria() {
			public void spiderURLError(URL url) {
				errors.add(url.getPath());
			}
		};
		Spider spider = new Spider(check);
		spider.addURL(new URL(belroria.tools.ToolTestSupport.webApp() + "static/toolqt/links/a.html"));
		spider.begin();
		// The pages are deleted before the assertions, so a failed assertion still leaves no test
		// pages behind.
		FileUtils.deleteDirectory(dir);
		// Of the six links on the two pages, only gone.html may fail; the counts give four good
		// links and one bad one.
		assertEquals("[/static/toolqt/links/gone.html]", errors.toString());
		assertEquals(1, check.badLinksCount);
		assertEquals(4, check.goodLinksCount);
	}

	public void testMailServerCheckSendsThroughTheMailServer() throws Exception {
		File box = new File("run/mail/new");
		// Starting one second early lets files with coarse modification times still match.
		long start = System.currentTimeMillis() - 1000;
		assertTrue(MailServerCheck.getInstance().checkGMailToLocalhost(new StringBuilder()));
		String mail = null;
		// Polls up to 50 times every 100 ms, about five seconds, for delivery.
		for (int i = 0; i < 50 && mail == null; i++) {
			for (File f : box.listFiles())
				if (f.lastModified() >= start && FileUtils.readFileToString(f, "UTF-8").contains("mail server receive test"))
					mail = FileUtils.readFileToString(f, "UTF-8");
			Thread.sleep(100);
		}
		assertTrue(mail, mail.contains("To: noreply@company.example") && mail.contains("Subject: RECV - "));
	}

	public void testDiskSpaceReportsAnAbsoluteFolderOnly() throws Exception {
		DiskSpace ds = new DiskSpace("/");
		// The root is absolute, and its remaining percentage must be above 0 and at most 100.
		assertTrue(ds.getPercentRemaining() > 0 && ds.getPercentRemaining() <= 100);
		assertFalse(ds.isPercentRemainingLessThanThreshold(0));
		try {
			// A relative path must be rejected with IllegalArgumentException.
			new DiskSpace("src");
			fail("not absolute");
		} catch (IllegalArgumentException e) {
		}
	}
}
