/*
 * Turns a book's problem sets into HTML. Each implementation renders an index page and a per-page
 * problem listing from Velocity templates, and close ends the writer's use.
 */
package belroria.book;

import belroria.BookInfo;
import belroria.BelroRiaException;
import belroria.BelroRiaProblemSet;

public interface ProblemIndexWriter {
	public void close();
	/**
	 * Returns the merged HTML as a string and reports any rendering failure as a
	 * BelroRiaException.
	 */
	public String getProblemIndex(String tutorIndexName, String[] divNames, BookInfo book,
			BelroRiaProblemSet[] probSets, int pageNumber, int minPage,
			int maxPage, String tocTitle) throws BelroRiaException;
	
	public String getProblemPages(BookInfo bookInfo, BelroRiaProblemSet[] probSets, int pageNumber) throws BelroRiaException;
}
