/*
 * Builds a video's Lucene document from the constructor's arguments alone: the title is indexed as
 * both content and title, and the group title is indexed. Set number, parent id, video number,
 * runtime and subject are stored without indexing.
 */
package belroria.search;

import java.util.Date;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.Field.Index;
import org.apache.lucene.document.Field.Store;
import org.htmlparser.Parser;

import sb.util.SbUtilities;

/**
 * Create video content for index
 * 
 * 
 */
class VideoIndexedDocument extends IndexedDocumentImplDefault {

	static Parser htmlParser = new Parser();

	public VideoIndexedDocument(String subject, String groupTitle, String title, int parentId, int setNumber,
			int videoNumber, String runTime) throws Exception {

		_document.add(new Field("type", "video", Store.YES, Index.NO));
		// The set number serves as the document name.
		_document.add(new Field("name", Integer.toString(setNumber), Store.YES, Index.NO));
		_document.add(new Field("parent_id", Integer.toString(parentId), Store.YES, Index.NO));
		_document.add(new Field("video_number", Integer.toString(videoNumber), Store.YES, Index.NO));
		_document.add(new Field("content", title, Store.NO, Index.TOKENIZED));
		_document.add(new Field("title", title, Store.YES, Index.TOKENIZED));
		_document.add(new Field("group_title", groupTitle, Store.YES, Index.TOKENIZED));
		_document.add(new Field("runtime", runTime, Store.YES, Index.NO));
		_document.add(new Field("subject", subject, Store.YES, Index.NO));

		// No file is read, so lastmodified is the time the document is built.
		_document.add(new Field("lastmodified", SbUtilities.getStringValue(new Date()), Store.YES, Index.NO));

	}

	public String getIndexType() {
		return "video";
	}
}
