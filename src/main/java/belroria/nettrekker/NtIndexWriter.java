/*
 * Wraps a Lucene IndexWriter opened on /tmp/nt with no analyzer and without creating a new index;
 * addDocument only reads the document's title field and never passes the document to the
 * superclass.
 */
package belroria.nettrekker;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;

class NtIndexWriter extends IndexWriter {
    
    public NtIndexWriter() throws Exception {
        super("/tmp/nt", null, false);
    }

    @Override
    public void addDocument(Document doc) throws IOException {
        doc.getField("title").stringValue();
    }
    
}
