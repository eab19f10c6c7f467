/*
 * Builds the Lucene document for one solution directly in the constructor rather than through
 * createDocument. The statement and each step's HTML are indexed under repeated content fields,
 * and the statement is stored again as the summary. A solution with an empty statement or fewer
 * than three steps gets no fields and is marked invalid.
 */
package belroria.search;

import belroria.BookInfoManager;
import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.BelroRiaUtilities;
import belroria.StepUnit;
import belroria.solution.Solution;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.Field.Index;
import org.apache.lucene.document.Field.Store;
import org.htmlparser.Parser;

/**
 * Create solution content for index
 * 
 * 
 */
class SolutionIndexedDocument extends IndexedDocumentImplDefault {

	static Parser htmlParser = new Parser();

	public SolutionIndexedDocument(final Solution solution) throws BelroRiaException {

		String statement = solution.getID().getStatement();
		StepUnit[] steps = solution.getStepUnits();
		if (statement == null || statement.length() == 0 || steps.length < 3) {
			isValid = false;							
		} else {
			String book = BookInfoManager.getInstance().getBookInfo(solution.getID().getBook()).getTitle();
			String title = solution.getLabel();

			String guid = solution.getGUID();

			// Image URI /images, solution path alg1/ch2 and GUID abc give /images/alg1/ch2/abc,
			// against which the statement's relative paths are made absolute.
			String path = BelroRiaProperties.getInstance().getSoulutionImageURI() + "/" + solution.getID().getSolutionPath()
					+ "/" + guid;
			statement = BelroRiaUtilities.makeAbsolutePaths(path,statement);

			_document.add(new Field("type", "solution", Store.YES, Index.NO));
			_document.add(new Field("name", solution.getGUID(), Store.YES, Index.NO));
			_document.add(new Field("title", title, Store.YES, Index.TOKENIZED));
			_document.add(new Field("book_title", book, Store.YES, Index.NO));
			// Content is searchable but not stored; the stored summary field carries the same
			// statement for display.
			_document.add(new Field("content", statement, Store.NO, Index.TOKENIZED));
			_document.add(new Field("summary", statement, Store.YES, Index.TOKENIZED)); // show content as summary
			for (int i = 0; i < steps.length; i++) {
				_document.add(new Field("content", steps[i].getHTML(), Store.NO, Index.TOKENIZED));
			}
		}
	}

	public String getIndexType() {
		return "solution";
	}
	
	private String normalizesHTML(String html) {
		
		return html;
	}
}
