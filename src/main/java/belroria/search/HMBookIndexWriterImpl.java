/*
 * Fills the book index from the BOOKINFO table, one document per row whose LOADORDER is positive,
 * in LOADORDER order. For text name, publisher, author and ISBN, the full_ column is used when it
 * is non-empty, and the short column otherwise. writeIndex() obtains the writer, adds every row,
 * then optimizes and closes the writer.
 */
package belroria.search;

import belroria.BelroRiaProperties;

import java.io.File;

import org.apache.lucene.analysis.snowball.SnowballAnalyzer;
import org.apache.lucene.index.IndexWriter;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.logger.SbLogger;

public class HMBookIndexWriterImpl implements HMIndexWriter {

	private IndexWriter indexWriter;

	private void writeIndex(IndexWriter iw) throws Exception {

		String sql = "SELECT * FROM BOOKINFO WHERE LOADORDER > 0 ORDER BY LOADORDER";

		SbRecordSet rs =  BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("", sql);

		try {
			// The total row count is read once, and rows are fetched by index.
			for (int i = 0, t = rs.getTotalRowCount(); i < t; i++) {
				SbRecordSetRow row = rs.getRow(i);

				String textName = rs.getRow(i)
						.getString("full_textname");
				String publisher = rs.getRow(i).getString(
						"full_publisher");
				String author = rs.getRow(i).getString("full_author");
				String ISBN = rs.getRow(i).getString("full_ISBN");

				// Example: a null or empty full_author with author Smith gives Smith, while any
				// non-empty full_author wins.
				if (textName == null || textName.length() < 1) {
					textName = row.getString("textname");
				}
				if (publisher == null || publisher.length() < 1) {
					publisher = row.getString("publisher");
				}
				if (author == null || author.length() < 1) {
					author = row.getString("author");
				}
				if (ISBN == null || ISBN.length() < 1) {
					ISBN = row.getString("ISBN");
				}
				String textCode = row.getString("textcode");
				// Subject is always empty, so it adds only a trailing space to the content field.
				String subject = "";
				String bookImage = row.getString("imagefile");

				iw.addDocument(new BookIndexedDocument(textCode, textName,
						author, publisher, ISBN, subject, bookImage)
						.getDocument());

			}
		} catch (Exception e) {
			// The failure is logged and rethrown, so writeIndex() stops before optimize and close.
			SbLogger.postMessage(e);
			throw e;
		}
	}

	@Override
	public void setIndexWriter(IndexWriter indexWriter) {
		this.indexWriter = indexWriter;
	}

	/**
	 * Unless a writer was injected, it opens the book subdirectory with create set to true,
	 * replacing any earlier index.
	 */
	private IndexWriter getIndexWriter() throws Exception {
		if (indexWriter == null) {
			File _indexDir = new File(BelroRiaProperties.getInstance()
					.getTextIndexDirectory(), "book");

			this.indexWriter = new IndexWriter(_indexDir,
					new SnowballAnalyzer("English"), true);
		}
		return this.indexWriter;
	}

	@Override
	public void writeIndex() throws Exception {
		SbLogger.postMessage("Writing index for Belroria Books");
		writeIndex(getIndexWriter());
		indexWriter.optimize();
		indexWriter.close();
	}

}
