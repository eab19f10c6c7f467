/*
 * Reads one help HTML file and builds a Lucene document from its title, summary and content. The
 * document is marked valid only if the page contains the hm_content marker and the inherited
 * isValid flag is still set after title extraction. A single static parser serves every instance,
 * so its input is reset before each extraction pass.
 */
package belroria.search;

import belroria.BelroRiaException;

import java.io.File;

import org.apache.log4j.Logger;
import org.htmlparser.Parser;

import sb.util.SbFile;

/**
 * encapsulates logic for parsing a single INMH topic page that has been
 * 'harvested' to get the summary of contents
 * 
 * 
 */
class INMHIndexedDocument extends IndexedDocumentImplDefault {

	boolean _isValid;
	static Parser htmlParser = new Parser();
	Logger logger = Logger.getLogger(INMHIndexedDocument.class);

	public INMHIndexedDocument(File fileBase, String fileName)
			throws BelroRiaException {
		try {
			this.fileBase = fileBase;
			this.fileName = fileName;

			this.file = new File(fileBase, fileName);
			String htmlContents = new SbFile(this.file).getFileContents()
					.toString("\n");
			_isValid = htmlContents.indexOf("hm_content") > -1;
			htmlParser.setInputHTML(htmlContents);
			String title = getTitleContent(htmlParser);
			_isValid = _isValid && isValid;

			htmlParser.setInputHTML(htmlContents);
			String summary = getSummaryContent(htmlParser);

			htmlParser.setInputHTML(htmlContents);
			// For an invalid page the whole raw HTML becomes the content instead of the extracted
			// body.
			String content = _isValid?getContent(htmlParser):htmlContents;

			createDocument(title, summary, content);

			if (getDocument().get("keywords").length() == 0) {
				logger.debug("No Keywords: " + fileName);
			}
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error creating INMH indexed document");
		}
	}

	public String getIndexType() {
		return "inmh";
	}

	public boolean isValid() {
		return _isValid;
	}
}
