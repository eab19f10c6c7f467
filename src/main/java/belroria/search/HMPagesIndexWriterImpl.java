/*
 * Rebuilds the pages search index from every file under the web base folder. The recursive walk
 * rewrites each folder path to forward slashes and prunes any folder whose path contains /temp/ or
 * an entry of pathsToSkip. It adds a PagesIndexedDocument for each file that the default pages
 * Search accepts and that reports itself valid. The writer comes from setIndexWriter or is created
 * lazily, and writeIndex() optimizes and closes it when the walk ends.
 */
package belroria.search;

import belroria.BelroRiaProperties;
import belroria.search.index.Search;
import belroria.search.index.SearchProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.snowball.SnowballAnalyzer;
import org.apache.lucene.index.IndexWriter;

import sb.logger.SbLogger;

public class HMPagesIndexWriterImpl implements HMIndexWriter {

	/**
	 * Matching is by substring anywhere in the slash-normalized path, so a skipped folder also
	 * prunes everything below it.
	 */
	private static List<String> pathsToSkip;
	static {
		// list of paths to skip when indexing
		pathsToSkip = new ArrayList<String>(15);
		pathsToSkip.add("/help/AOL-SCHOOL");
		pathsToSkip.add("/help/bookindexes");
		pathsToSkip.add("/help/bookindexes2");
		pathsToSkip.add("/help/etc");
		pathsToSkip.add("/help/gt");
		pathsToSkip.add("/help/flvs");
		pathsToSkip.add("/help/member");
		pathsToSkip.add("/help/secure");
		pathsToSkip.add("/help/solutions");
		pathsToSkip.add("/help/solutions_rt");
		pathsToSkip.add("/jlibs");
		pathsToSkip.add("/CVS/");
		pathsToSkip.add("/WEB-INF/");
	}

	private char separatorChar;
	private boolean replaceSeparator;

	public HMPagesIndexWriterImpl() {
		this.separatorChar = System.getProperty("file.separator").charAt(0);
		// Only on platforms whose separator is not a slash does the path need rewriting before the
		// skip checks.
		this.replaceSeparator = (separatorChar != '/');
	}

	private File indexBase;

	public void writeIndex(Search search, File file, IndexWriter iw)
			throws Exception {

		String filePath = file.getPath();

		if (replaceSeparator) {
			// Example: C:\web\help\gt becomes C:/web/help/gt, which then matches the /help/gt
			// entry and is skipped.
			filePath = filePath.replace(separatorChar, '/');
		}

		// skip temp folders
		if (filePath.indexOf("/temp/") > -1)
			return;

		for (String path : pathsToSkip) {
			if (filePath.indexOf(path) > -1) {
				return;
			}
		}

		File[] kids = file.listFiles();
		int count = kids.length;
		for (int i = 0; i < count; i++) {
			if (kids[i].isDirectory()) {
				writeIndex(search, kids[i], iw);
			} else {
				String kidName = kids[i].getPath();

				if (search.shouldIndex(kidName)) {
					SbLogger.postMessage("indexing: " + kidName, "index");
					String name = kids[i].getPath();
					
					// PagesIndexedDocument gets the file's parent folder and bare file name, not a
					// path relative to the web base.
					File fileName = new File(name);
					File fileBase = fileName.getParentFile();

					PagesIndexedDocument pagesDoc = new PagesIndexedDocument(fileBase, fileName.getName());
					if (pagesDoc.isValid()) {
						iw.addDocument(pagesDoc.getDocument());
					}

				}

			}
		}
	}


	private IndexWriter indexWriter;

	/** use externally provided writer
	 */
	public void setIndexWriter(IndexWriter indexWriter) {
		this.indexWriter = indexWriter;
	}	
	
	private IndexWriter getIndexWriter() throws Exception {
		if (indexWriter == null) {
			File _indexDir = new File(BelroRiaProperties.getInstance().getTextIndexDirectory(), "pages");
			indexWriter = new IndexWriter(_indexDir, new SnowballAnalyzer("English"), true);
		}
		return indexWriter;
	}
	
	public void writeIndex() throws Exception {
		// open the index file
		SbLogger.postMessage("Writing index for Belroria Pages");

		indexBase = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase());
		Search search = SearchProcess.getDefaultPagesSearch().getSearch();
		writeIndex(search, indexBase, getIndexWriter());
		indexWriter.optimize();
		indexWriter.close();

	}
}
