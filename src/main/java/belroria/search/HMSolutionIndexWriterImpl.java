/*
 * Rebuilds the solutions search index from the database. writeIndex(IndexWriter) lists the text
 * codes of books flagged as having statements and runs one prepared query per code to get its
 * problem indexes. It loads each problem through SolutionManager and adds a
 * SolutionIndexedDocument when the statement is non-empty and the document is valid. writeIndex()
 * supplies the writer, set or lazily created, and optimizes and closes it afterwards.
 */
package belroria.search;

import belroria.BelroRiaProperties;
import belroria.SolutionManager;
import belroria.solution.Solution;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.lucene.analysis.snowball.SnowballAnalyzer;
import org.apache.lucene.index.IndexWriter;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetIterator;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;

/**
 * write all problems to index that have statments. Queries the database and
 * looks set of solutions using SolutionManager.
 * 
 * 
 */
public class HMSolutionIndexWriterImpl implements HMIndexWriter {
	private IndexWriter indexWriter;

	public void writeIndex(IndexWriter iw) throws Exception {

		String sql = "SELECT BOOKINFO.TEXTCODE FROM BOOKINFO WHERE solutions_have_statement = 1 ORDER BY TEXTCODE";
		SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject()
				.getSbDBConnection().createRecordSet("", sql);
		SbRecordSetIterator it = new SbRecordSetIterator(rs);
		// The pooled connection and the statement are released in the finally block whether the
		// loop ends normally or throws.
		Connection conn = HMConnectionPool.getConnection();

		// Prepared once and reused for every text code, with only the parameter rebound on each
		// pass.
		PreparedStatement ps = conn
				.prepareStatement("SELECT PROBLEMINDEX FROM SOLUTIONS WHERE BOOKTITLE = ?");

		try {
			while (it.hasNext()) {
				String textCode = it.nextRow().getString("textcode");
				ps.setString(1, textCode);
				SbLogger.postMessage("indexing '" + textCode + "'");
				ResultSet ids = ps.executeQuery();

				while (ids.next()) {
					Solution solution = SolutionManager.getSolution(ids.getString(1));
					String statement = solution.getID().getStatement();
					// Problems whose statement is null or empty are skipped without being indexed.
					if (statement != null && statement.length() > 0) {
						SolutionIndexedDocument solutionDocument = new SolutionIndexedDocument(solution);
						if (solutionDocument.isValid()) {
							iw.addDocument(solutionDocument.getDocument());
						}
					}
				}
				ids.close();
			}
		} catch (Exception e) {
			// The error is logged and then rethrown, so the caller still sees the failure and
			// writeIndex() skips optimize and close.
			SbLogger.postMessage(e);
			throw e;
		} finally {
			SqlUtilities.releaseResources(null, ps, conn);
		}
	}

	/** Use a provided index writer 
	 */
	public void setIndexWriter(IndexWriter indexWriter) {
		this.indexWriter = indexWriter;
	}
	
	
	private IndexWriter getIndexWriter() throws Exception {
		if (indexWriter == null) {
			File _indexDir = new File(BelroRiaProperties.getInstance()
					.getTextIndexDirectory(), "solutions");
			// Creating with true starts an empty index in the solutions folder, replacing any
			// earlier one.
			indexWriter = new IndexWriter(_indexDir, new SnowballAnalyzer("English"), true);
		}
		return indexWriter;
	}

	public void writeIndex() throws Exception {
		// open the index file
		SbLogger.postMessage("Writing index for Solutions");

		writeIndex(getIndexWriter());
		indexWriter.optimize();
		indexWriter.close();
	}

	public static void main(String args[]) {
		try {
		    SbLogger.addLogListener(new SbLoggerListenerImplVerbose());
			System.out.println("HMSolutionIndexWriterImpl starting ...");
			HMIndexWriter hmIw = HMIndexWriterFactory.getHMIndexWriter("solution");
			hmIw.writeIndex();
			System.out.println("HMSolutionIndexWriterImpl complete");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
