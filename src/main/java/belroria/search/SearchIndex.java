package belroria.search;

import belroria.BelroRiaProperties;
import belroria.flusher.BelroriaFlusher;
import belroria.flusher.Flushable;

import java.io.File;

import org.apache.lucene.search.IndexSearcher;

/** A named Lucene index under the text index directory, with
 *  the label shown for its hits.
 *  
 */
public class SearchIndex {

    String indexName;
    String label;
    IndexSearcher indexSearcher;

    static {
        // Runs once when the class is loaded, so one flushable is registered however many indexes
        // exist.
        BelroriaFlusher.getInstance().addFlushable(new Flushable() {
            public void flush() {
                HMIndexSearcher.flush();
            }
        });
    }

    public SearchIndex(String indexName, String label) {
        this.indexName = indexName;
        this.label = label;
    }

    /** The searcher for <textIndexDirectory>/<indexName>, opened on first use.
     * 
     * @return null if the index does not exist
     */
    public synchronized IndexSearcher getIndexSearcher() throws Exception {
        if (indexSearcher == null) {
            File indexDir = new File(BelroRiaProperties.getInstance().getTextIndexDirectory(), indexName);
            // A missing index is not cached: the directory is checked again on the next call.
            if (!indexDir.exists()) {
                return null;
            }
            indexSearcher = new IndexSearcher(indexDir.getPath());
        }
        return indexSearcher;
    }
}
