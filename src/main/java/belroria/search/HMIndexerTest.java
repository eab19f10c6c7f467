/*
 * Prints which documents in the book index hold the exact term "course" in their content field, as
 * a manual check that the index answers queries; it asserts nothing.
 */
package belroria.search;

import belroria.BelroRiaProperties;

import junit.framework.TestCase;

import org.apache.lucene.analysis.SimpleAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;

public class HMIndexerTest extends TestCase {

	public HMIndexerTest(String name) {
		super(name);
	}

	public void testBook() throws Exception {
		IndexSearcher is = new IndexSearcher(BelroRiaProperties.getInstance().getTextIndexDirectory() + "/book");

		new SimpleAnalyzer();
		// A TermQuery is not run through an analyzer, so the text must match an indexed token
		// exactly, here in lower case.
		TermQuery tq = new TermQuery(new Term("content", "course"));
		Hits hits = is.search(tq);
		System.out.println("Hits: " + hits.length());
		for (int i = 0; i < hits.length(); i++) {
			Document doc = hits.doc(i);
			System.out.println("Found: " + doc.get("textName"));
		}

	}
}
