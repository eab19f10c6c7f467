/*
 * Solution hit that parses its name as a ProblemID and links to the tutor page by that problem's
 * GUID; getPageIndex returns the same link.
 */
package belroria.search;

import belroria.ProblemID;

import org.apache.lucene.document.Document;

public class HitImplSolution extends HitImplBase {

	public HitImplSolution(Document doc) {
		super(doc);
		pid = new ProblemID(name);

		bookTitle = doc.get("book_title");
		url =  "/tutor?pid=" + pid.getGUID() ; 
	}

	private ProblemID pid;
	private String bookTitle;
	
	public String getBookTitle() {
		return bookTitle;
	}

	
	public String getPageIndex() {
		return url;
	}
	
}
