package belroria.search;

import org.apache.lucene.document.Document;

/** A hit in the book index, name is the book's textcode
 * 
 */
public class HitImplBook extends HitImplBase implements Hit {

	/**
	 * Adds nothing to HitImplBase; the Lucene document is passed on unchanged.
	 */
	public HitImplBook(Document doc) {
		super(doc);
	}
}
