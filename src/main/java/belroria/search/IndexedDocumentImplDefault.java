/*
 * Base for turning an HTML source into a Lucene document: a subclass sets fileBase, fileName and
 * file, pulls title, summary and content from an htmlparser Parser with the helpers here, then
 * calls createDocument. createDocument replaces the held document with one carrying keywords,
 * type, name, content, title, summary and lastmodified fields. Subclasses supply the type string
 * and clear isValid when a source should be skipped.
 */
package belroria.search;

import belroria.BelroRiaProperties;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.Field.Index;
import org.apache.lucene.document.Field.Store;
import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.tags.TitleTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;
import org.htmlparser.visitors.NodeVisitor;

import sb.util.SbUtilities;

abstract public class IndexedDocumentImplDefault implements IndexedDocument {
	boolean isValid = true;
	File fileBase;

	String fileName;

	/**
	 * createDocument reads its modification time, and getTitleContent reads its canonical path
	 * when no title exists, so it must be set before either runs.
	 */
	File file;
	/**
	 * Starts empty, so getDocument never returns null.
	 */
	Document _document = new Document();

	public Document getDocument() {
		return _document;
	}

	public boolean isValid() {
		return isValid;
	}

	protected void createDocument(String title, String summary, String htmlContents) {
		createDocument(title,summary,htmlContents,extractKeywords(htmlContents));
	}

	protected void createDocument(String title, String summary, String htmlContents, String keywords) {

		
		if (summary == null || summary.length() == 0) {
			summary = "No summary information found";
		}
		
		fileName = SbUtilities.replaceSubString(fileName, "\\", "/");

		// A fresh document drops any fields added earlier, so repeated calls do not pile up
		// fields.
		_document = new Document();

		_document.add(new Field("keywords", keywords, Store.YES, Index.TOKENIZED));
		_document.add(new Field("type", getIndexType(), Store.YES, Index.NO));
		String filePath = null;
		// With a base directory, the joined path loses as many leading characters as the web base
		// has: web base /web, base /web/pages and name about.html give /pages/about.html. The
		// joined path must be at least that long or substring throws.
		if (fileBase != null) {
			filePath = new File(fileBase, fileName).getPath().replace('\\', '/').substring(
					BelroRiaProperties.getInstance().getBelroRiaWebBase().length());
		} else {
			filePath = fileName;
		}

		_document.add(new Field("name", filePath, Store.YES, Index.NO));
		_document.add(new Field("content", htmlContents, Store.YES, Index.TOKENIZED));
		_document.add(new Field("title", title, Store.YES, Index.TOKENIZED));
		_document.add(new Field("summary", summary, Store.YES, Index.TOKENIZED));
		_document.add(new Field("lastmodified", SbUtilities.getStringValue(new Date(file.lastModified())), Store.YES,
				Index.NO));

	}

	/**
	 * Searches a lower-cased copy but cuts from the original, so <META NAME="keywords"
	 * CONTENT="Algebra, Graphs"> yields Algebra, Graphs. Null input, a missing tag or no closing
	 * quote and bracket give an empty string.
	 */
	public static String extractKeywords(String html) {
		String lhtml = (html != null) ? html.toLowerCase() : "";
		String searchFor = "<meta name=\"keywords\" content=\"";
		String keywords = "";
		int start = lhtml.indexOf(searchFor);
		if (start > -1) {
			int end = lhtml.indexOf("\">", start);
			if (end > -1) {
				keywords = html.substring(start + searchFor.length(), end);
			}
		}
		return keywords;
	}
	
	abstract String getIndexType();
	
	protected String getSummaryContent(Parser htmlParser) throws ParserException {
		/**
		 * Get the text inside '<div id="hm_content">...</div>' this will contain
		 * all the text on the page
		 * 
		 */
		NodeVisitor visitor = new NodeVisitor() {
			public String firstPText;
			
			public String toString() {
				return firstPText;
			}
			
			// Each div with id hm_content overwrites the text, so the last one wins; its plain
			// text is trimmed and, past 200 characters, cut to its first 199 plus " ...". With no
			// such div the result is null.
			public void visitTag(Tag tag) {
				String name = tag.getTagName();
				if (name.equalsIgnoreCase("DIV")) {
					String id = tag.getAttribute("id");
					if (id != null && id.equals("hm_content")) {
						firstPText = tag.toPlainTextString();

						// remove any TEmplated content
						firstPText = SbUtilities.replaceSubString(firstPText,
								"InstanceBeginEditable name=\"Main Content\"", "");

						// remove leading and trailing whitespace
						firstPText = firstPText.trim();

						// limit to 200 characters
						if (firstPText.length() > 200)
							firstPText = firstPText.substring(0, 199) + " ...";
					}
				}
			}
		};

		htmlParser.visitAllNodesWith(visitor);
		String summary = visitor.toString();
		
		return summary;
	}

	protected String getContent(Parser htmlParser) throws ParserException {

		/*
		 * Strip out the plain text content that we will index (from hm_content div)
		 */
		NodeVisitor visitor = new NodeVisitor() {
			public String content;

			public String toString() {
				return content;
			}

			public void visitTag(Tag tag) {
				String name = tag.getTagName();
				if (name.equalsIgnoreCase("DIV")) {
					String id = tag.getAttribute("id");
					if (id != null && id.equals("hm_content")) {
						content = tag.toPlainTextString();

						// remove any TEmplated content
						content = SbUtilities.replaceSubString(content, "InstanceBeginEditable name=\"Main Content\"",
								"");

					}
				}
			}
		};

		htmlParser.visitAllNodesWith(visitor);
		String content = visitor.toString();
		
		// Unlike the summary, no match yields an empty string, and the text is neither trimmed nor
		// cut.
		return content != null ? content : "";
	}


	/**
	 * Get HTML Title Content
	 */
	protected String getTitleContent(Parser htmlParser) throws ParserException, IOException {
		NodeList list = htmlParser.extractAllNodesThatMatch(new NodeClassFilter(TitleTag.class));
		String title;
		if (list.size() == 0) {
			title = "No title found for '" + file.getCanonicalPath() + "'";
		} else {
			title = ((TitleTag) list.elementAt(0)).getTitle();
		}
		return title;
	}
}
