package belroria.search;

import belroria.BelroRiaException;

import java.io.File;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.Field.Index;
import org.apache.lucene.document.Field.Store;
import org.htmlparser.Parser;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.tags.HeadingTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.SimpleNodeIterator;

import sb.util.SbFile;

/**
 * Search for generic HTML pages using a standard definition
 * 
 * Title = HTML title tag, Summary = text in hm_content, Content = h1 and h2
 * headings
 */
class PagesIndexedDocument extends IndexedDocumentImplDefault {

	/**
	 * One parser is shared by all instances; every use resets its input with setInputHTML first.
	 */
	static Parser htmlParser = new Parser();

	/**
	 * Initialize the Lucene document
	 * 
	 * @throws BelroRiaException
	 */
	public PagesIndexedDocument(final File fileBase, final String fileName) throws BelroRiaException {
		// Any failure, including a missing file, is reported as BelroRiaException.
		try {
			this.fileBase = fileBase;
			this.fileName = fileName;
			initialize();
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error creating Pages indexed document");
		}
	}

	protected void initialize() throws Exception {
		file = new File(fileBase, this.fileName);
		// read the file contents into a string
		final String htmlContents = new SbFile(file).getFileContents().toString("\n");

		// there has to be at least one div with id of 'hm_content'
		isValid = htmlContents.indexOf("hm_content") > -1;

		// The title is read even for invalid pages.
		htmlParser.setInputHTML(htmlContents);
		final String title = getTitleContent(htmlParser);

		// this has to occur before the summary paragraphs...
		if (isValid == false)
			return;
		// getHeadingContent can clear isValid, hence the second check.
		final String headingContent = getHeadingContent(htmlContents);

		if (isValid == false)
			return;
		// The input is reset because the heading extraction already consumed the parser.
		htmlParser.setInputHTML(htmlContents);
		String summary = getSummaryContent(htmlParser);

		// The content field gets the h1/h2 heading text, not the page body.
		createDocument(title, summary, headingContent, IndexedDocumentImplDefault.extractKeywords(htmlContents));

		// keep the summary stored, but no longer indexed
		cancelIndexing("summary");
	}

	public String getIndexType() {
		return "pages";
	}

	private void cancelIndexing(final String fieldName) {
		final Field f = _document.getField(fieldName);
		_document.removeField("summary");
		_document.add(new Field("summary", f.stringValue(), Store.YES, Index.NO));
	}

	/**
	 * Joins the trimmed h1 and h2 texts with spaces, e.g. "Intro" and "Graphs" give "Intro Graphs
	 * ". Clears isValid when there are no headings or all of them are blank.
	 */
	private String getHeadingContent(final String htmlContents) throws Exception {
		htmlParser.setInputHTML(htmlContents);
		final NodeList headingList = htmlParser.extractAllNodesThatMatch(new NodeClassFilter(HeadingTag.class));

		if (headingList.size() == 0) {
			isValid = false;
			return null;
		}
		final StringBuilder sb = new StringBuilder(1000);
		final SimpleNodeIterator iter = headingList.elements();
		while (iter.hasMoreNodes()) {
			final HeadingTag ht = (HeadingTag) iter.nextNode();
			final String text = ht.toPlainTextString().trim();
			final String tag = ht.getTagName();
			if(tag.equalsIgnoreCase("h1") || tag.equalsIgnoreCase("h2"))
				sb.append(text).append(" ");
		}

		final String content = sb.toString();
		isValid = content.trim().length() > 0;

		return content;
	}
}
