/*
 * Normalizes HTML fragments with a NekoHTML fragment parser whose filter chain purifies the parse
 * events and serializes them as UTF-8 into one reused StringWriter. The constructor wires this
 * once, and getInstance hands out one lazily built instance. Each cleanseHtml call empties the
 * buffer, parses, reads the buffer back and turns &apos; back into a plain quote.
 */
package belroria.util;

import java.io.StringReader;
import java.io.StringWriter;

import org.apache.html.dom.HTMLDocumentImpl;
import org.apache.xerces.xni.parser.XMLDocumentFilter;
import org.cyberneko.html.filters.Purifier;
import org.cyberneko.html.filters.Writer;
import org.cyberneko.html.parsers.DOMFragmentParser;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.html.HTMLDocument;
import org.xml.sax.InputSource;

import sb.logger.SbLogger;
import sb.util.SbUtilities;

public class HtmlCleanser {
	private static HtmlCleanser __instance;

	public static HtmlCleanser getInstance() {
		if (__instance == null)
			__instance = new HtmlCleanser();
		return __instance;
	}

	DOMFragmentParser _parserBalancer;
	StringWriter _writerBalancer;
	
	protected HtmlCleanser() {
		try {
			_parserBalancer = new DOMFragmentParser();
			_writerBalancer = new StringWriter();
			Writer writer = new Writer(_writerBalancer, "UTF-8");
			Purifier purifier = new Purifier();
		
			XMLDocumentFilter filters[] = {purifier, writer};
			// Filters run in array order, so the Writer serializes events the Purifier has already
			// rewritten.
			_parserBalancer.setProperty("http://cyberneko.org/html/properties/filters", filters);
		} catch (Exception e) {
			SbLogger.postMessage(e);
		}
	}

	public String cleanseHtml(String dirtyHtml) {
		try {
			HTMLDocument document = new HTMLDocumentImpl();
			DocumentFragment fragment = document.createDocumentFragment();
		
			// Empties the output left by the previous call, since the Writer only appends to this
			// buffer.
			_writerBalancer.getBuffer().delete(0, _writerBalancer.toString().length());
			InputSource is = new InputSource(new StringReader(dirtyHtml));
			
			_parserBalancer.parse(is, fragment);
			
			String cleanHtml = _writerBalancer.toString();
			if(cleanHtml.indexOf("&apos;")>-1) {
				cleanHtml = SbUtilities.replaceSubString(cleanHtml, "&apos;", "\'");
			}
			return cleanHtml;
		} catch (Exception ie) {
			SbLogger.postMessage(ie);
			// On any parse or filter failure the caller gets its own input back unchanged.
			return dirtyHtml;
		}
	}
}
