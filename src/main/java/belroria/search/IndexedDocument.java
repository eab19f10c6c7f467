package belroria.search;

import org.apache.lucene.document.Document;

/** IndexedDocument - all indexable document types implement 
 * this interface
 *  
 *
 */
interface IndexedDocument {
	/**
	 * The pages and solution writers add this document only when isValid() returns true.
	 */
	Document getDocument();
	boolean isValid();
}
