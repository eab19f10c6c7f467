package belroria.search;

import java.io.File;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.Field.Index;
import org.apache.lucene.document.Field.Store;

/**
 * Create a "psudo" document for indexing from a PsudoDocumentInfo.
 * 
 * Title = docInfo title, Summary = docInfo subtitle (stored, not indexed),
 * Content = title and subtitle
 */
class PsudoIndexedDocument extends PagesIndexedDocument {

	PsudoDocumentInfo docInfo;

	/**
	 * Create document using info from pdi
	 * 
	 * @param pdi
	 * @throws Exception
	 */
	public PsudoIndexedDocument(final PsudoDocumentInfo pdi) throws Exception {
		// The null base makes the URL the stored name. The super constructor calls the empty
		// initialize below, so no file is read.
		super(null,pdi.getUrl());
		docInfo = pdi;
		// Needed because createDocument reads lastModified; a URL that is not a local file gives
		// the epoch date.
		file = new File(fileBase, this.fileName);

		// Content is "title subtitle"; a null title becomes "null".
		final String htmlContents = new StringBuilder(String.valueOf(docInfo.getTitle())).append(" ")
				.append(docInfo.getSubTitle()).toString();

		createDocument(docInfo.getTitle(), docInfo.getSubTitle(), htmlContents);

		// keep the summary stored, but no longer indexed
		cancelIndexing("summary");
		
	}

	/* override base class */
	protected void initialize() throws Exception {
	}

	public String getIndexType() {
		return "activities";
	}

	private void cancelIndexing(final String fieldName) {
		final Field f = _document.getField(fieldName);
		_document.removeField("summary");
		_document.add(new Field("summary", f.stringValue(), Store.YES, Index.NO));
	}
}
