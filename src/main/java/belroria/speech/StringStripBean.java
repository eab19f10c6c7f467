package belroria.speech;

/** Strips the HTML markup from a solution's text, leaving the words to be spoken */
public class StringStripBean {

	public String stripTextFromHtml(String html) {
		if (html == null)
			return "";
		// Script and style blocks are dropped with their contents before other tags. "&amp;" is
		// decoded last, so "&amp;lt;" becomes "&lt;", not "<".
		String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", " ")
				.replaceAll("(?s)<[^>]*>", " ")
				.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&amp;", "&");
		return text.replaceAll("\\s+", " ").trim();
	}
}
