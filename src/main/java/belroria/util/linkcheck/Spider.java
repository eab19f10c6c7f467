/*
 * Crawls links outward from the URLs added. workload is a first-in, first-out queue of pages still
 * to read. seen holds the fragment-free form of every URL ever queued, so each page is read at
 * most once. begin drains the queue, and processURL reads each page. Its Parser callback resolves
 * every href (or frame src) against the page and queues it only when the ISpiderReportable accepts
 * it, so the reporter decides how far the crawl goes.
 */
package belroria.util.linkcheck;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/** Crawls from the URLs added: reads each HTML page, reports each link on it
 *  to the ISpiderReportable and goes on to the links that it accepts; a page
 *  that cannot be read is reported as an error.
 */
public class Spider {

	protected ISpiderReportable report;
	protected List<URL> workload = new ArrayList<URL>();
	/**
	 * Entries are only removed by clear, so a page already processed is not queued again when
	 * found later.
	 */
	protected Set<String> seen = new HashSet<String>();

	public Spider(ISpiderReportable report) {
		this.report = report;
	}

	public void clear() {
		workload.clear();
		seen.clear();
	}

	public void addURL(URL url) {
		String key = withoutRef(url);
		// HashSet.add returns false for a key already present. For example, a.html#top and
		// a.html#end share the key a.html and are queued once.
		if (seen.add(key))
			workload.add(url);
	}

	/** Process the workload until it is empty */
	public void begin() {
		// remove(0) takes the oldest entry. Links found while parsing are appended, so the loop
		// runs breadth-first until no accepted link is new.
		while (!workload.isEmpty())
			processURL(workload.remove(0));
	}

	protected void processURL(URL url) {
		try {
			URLConnection connection = url.openConnection();
			// A null content type is treated as HTML and parsed.
			String type = connection.getContentType();
			InputStream is = connection.getInputStream();
			try {
				// Non-HTML content is skipped without any report, though the finally block still
				// closes the stream.
				if (type != null && !type.toLowerCase().startsWith("text/html"))
					return;
				// Always decoded as ISO-8859-1, whatever charset the server declares.
				Reader r = new InputStreamReader(is, "ISO-8859-1");
				// The third argument true tells the Swing parser to ignore charset directives in
				// the page, which keeps the fixed decoding above.
				new HTMLParse().getParser().parse(r, new Parser(url), true);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			report.spiderURLError(url);
		}
	}

	private static String withoutRef(URL url) {
		String s = url.toString();
		int i = s.indexOf('#');
		return i < 0 ? s : s.substring(0, i);
	}

	/** Collects the links of one page */
	protected class Parser extends HTMLEditorKit.ParserCallback {
		protected URL base;

		public Parser(URL base) {
			this.base = base;
		}

		public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
			// Empty tags such as frame arrive here rather than in handleStartTag, so both kinds of
			// tag get the same link handling.
			handleStartTag(t, a, pos);
		}

		public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
			// Any tag carrying href is followed, not only anchors: link and area tags count as
			// well.
			Object href = a.getAttribute(HTML.Attribute.HREF);
			if (href == null && t == HTML.Tag.FRAME)
				href = a.getAttribute(HTML.Attribute.SRC);
			if (href == null)
				return;
			String link = href.toString().trim();
			if (link.toLowerCase().startsWith("mailto:")) {
				// "mailto:" is 7 characters, so the substring is the address alone, and it is
				// reported instead of crawled.
				report.spiderFoundEMail(link.substring(7));
				return;
			}
			// Empty links, fragment-only links and javascript: links point to no new page and are
			// dropped.
			if (link.length() == 0 || link.startsWith("#") || link.toLowerCase().startsWith("javascript:"))
				return;
			try {
				URL url = new URL(base, link);
				if (report.spiderFoundURL(base, url))
					addURL(url);
			} catch (MalformedURLException e) {
				// The page that holds the bad link is reported, since the link itself cannot be
				// made into a URL.
				report.spiderURLError(base);
			}
		}
	}
}
