/*
 * A contract for building one index: setIndexWriter may supply a writer before writeIndex builds
 * the index.
 */
package belroria.search;

import org.apache.lucene.index.IndexWriter;

/** Index Writing Interface
 *  
 *
 */
public interface HMIndexWriter {
    
    public void writeIndex() throws Exception;
    
    public void setIndexWriter(IndexWriter indexWriter);
    
}
