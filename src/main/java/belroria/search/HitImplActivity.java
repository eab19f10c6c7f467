/*
 * Activity result whose link is the indexed name, used as is.
 */
package belroria.search;

import org.apache.lucene.document.Document;

public class HitImplActivity extends HitImplBase implements Hit {

	public HitImplActivity(Document doc) {
		super(doc);
		url = name;
	}
	
}
