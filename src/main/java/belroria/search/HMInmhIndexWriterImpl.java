/*
 * Rebuilds the inmh search index from the HTML files under the web base's belroria_help folder.
 * writeIndex() sets that base folder, fetches the default inmh Search filter and walks the tree
 * recursively. Each file the filter accepts becomes an INMHIndexedDocument named by its path
 * relative to the base. The writer is either supplied through setIndexWriter or created lazily,
 * and writeIndex() optimizes and closes it at the end, so a supplied writer is closed too.
 */
package belroria.search;

import belroria.BelroRiaProperties;
import belroria.search.index.Search;
import belroria.search.index.SearchProcess;

import java.io.File;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.snowball.SnowballAnalyzer;
import org.apache.lucene.index.IndexWriter;

public class HMInmhIndexWriterImpl implements HMIndexWriter {

	Logger logger = Logger.getLogger(HMInmhIndexWriterImpl.class);

	
	private File _indexBase;
	private IndexWriter indexWriter;

	private void writeIndex(Search search, File file, IndexWriter iw)
			throws Exception {
		File[] kids = file.listFiles();
		int count = kids.length;
		for (int i = 0; i < count; i++) {
			if (kids[i].isDirectory()) {
				writeIndex(search, kids[i], iw);
			} else {
				String kidName = kids[i].getCanonicalPath();
				if (search.shouldIndex(kidName)) {
					logger.debug("indexing: " + kidName);
					// Relative name: base /web/belroria_help and file
					// /web/belroria_help/topics/a.htm give topics/a.htm; the +1 drops the
					// separator.
					String name = kids[i].getCanonicalPath().substring(
							_indexBase.getCanonicalPath().length() + 1);
		
					iw.addDocument(new INMHIndexedDocument(_indexBase, name)
							.getDocument());
				} else {
					logger.debug("not indexing: " + kidName);
				}

			}
		}
	}



	/** Use a provided index writer 
	 */
	public void setIndexWriter(IndexWriter indexWriter) {
		this.indexWriter = indexWriter;
	}
	
	private IndexWriter getIndexWriter() throws Exception {
		if (indexWriter == null) {
			File indexDir = new File(BelroRiaProperties.getInstance()
					.getTextIndexDirectory(), "inmh");
			System.out.println("INMH index database: " + indexDir.getCanonicalPath());
			// The true flag makes Lucene create a fresh index, replacing whatever the inmh folder
			// held.
			indexWriter = new IndexWriter(indexDir, new SnowballAnalyzer("English"), true);
		}
		return indexWriter;
	}

	public void writeIndex() throws Exception {
		_indexBase = new File(BelroRiaProperties.getInstance()
				.getBelroRiaWebBase(), "belroria_help");
		System.out.println("INMH index directory: " + _indexBase);
		Search search = SearchProcess.getDefaultINMHSearch().getSearch();
		// _indexBase must be set before the walk, because the recursion uses it to build relative
		// names.
		writeIndex(search, _indexBase, getIndexWriter());
		indexWriter.optimize();
		indexWriter.close();
	}

	public static void main(String args[]) {
		try {
			System.out.println("HMInmhIndexWriterImpl starting ...");
			HMIndexWriter hmIw = HMIndexWriterFactory.getHMIndexWriter("inmh");
			hmIw.writeIndex();
			System.out.println("HMInmhIndexWriterImpl complete");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
