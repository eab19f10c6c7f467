/*
 * Turns a book's solutions into HTML by searching the solution index for one page and handing the
 * resulting problem sets to a ProblemIndexWriter. It produces either the full index page or a
 * single page's content. The writer is created lazily from the properties given to
 * setBookIndexProperties, so that setter must run before the first output call for the properties
 * to take effect.
 */
package belroria.book;

import belroria.BookInfo;
import belroria.BookInfoManager;
import belroria.BelroRiaException;
import belroria.BelroRiaProblemSet;
import belroria.bookindex.BookIndexProperties;
import belroria.solution.SolutionIndexManager;

import java.sql.Connection;

public class BookIndexStaticWriter {

    BookInfo _book;

    ProblemIndexWriter _pv;

    String _category;

    BookIndexProperties _bookIndexProperties;

    public BookIndexStaticWriter(String bookTitle, String category, ProblemIndexWriter problemIndexWriter)
            throws BelroRiaException {
        try {
            _book = BookInfoManager.getInstance().getBookInfo(bookTitle);

            _pv = problemIndexWriter;

            // A null category falls back to the book's default category.
            if (category == null) {
                category = _book.getDefaultCategory();
            }

            this._category = category;

        } catch (Exception e) {
            // A BelroRiaException is rethrown unchanged; any other exception is wrapped.
            if (e instanceof BelroRiaException) {
                throw (BelroRiaException) e;
            }

            throw new BelroRiaException(e, "Error creating problem index");
        }
    }

    public BookIndexStaticWriter(String bookTitle) throws BelroRiaException {
        this(bookTitle, null, null);
    }

    public void setBookIndexProperties(BookIndexProperties bip) {
        this._bookIndexProperties = bip;
    }

    /**
     * Created on first use only, so a later setBookIndexProperties call does not reach a writer
     * that already exists.
     */
    private ProblemIndexWriter getPv() throws Exception {
        if (_pv == null) {
            _pv = new ProblemIndexWriterImplDynamic(_bookIndexProperties);
        }
        return _pv;
    }

    /**
     * Same as getOutputIndex with the tutor index name fixed to "index.html".
     */
    public String getOutput(Connection conn, int page, int pageMin, int pageMax) throws BelroRiaException {
        return getOutputIndex(conn, "index.html", page, pageMin, pageMax);
    }

    public String getOutputIndex(Connection conn, String tutorIndexName,
            int page, int pageMin, int pageMax) throws BelroRiaException {
        try {
            // The search runs for the page passed in; for the index, the caller passes the default
            // page.
            BelroRiaProblemSet[] probSets = SolutionIndexManager.getInstance().doSearch(conn,
                    _book.getSolutionLink(), page);

            String output = getPv().getProblemIndex(tutorIndexName, getDivNames(),
                    _book, probSets, page, pageMin, pageMax, _category);

            return output;
        } catch (Exception e) {
            throw new BelroRiaException(e, "Error getting output");
        }
    }

    public String getOutputPages(Connection conn, int page) throws BelroRiaException {
        try {
            BelroRiaProblemSet[] probSets = SolutionIndexManager.getInstance().doSearch(conn,
                    _book.getSolutionLink(), page);

            String output = getPv().getProblemPages(_book, probSets, page);

            return output;
        } catch (Exception e) {
            throw new BelroRiaException(e, "Error getting output");
        }
    }

    /**
     * Returns a new array on every call: the two div names handed to the index template.
     */
    public String[] getDivNames() {
        String[] s = { "probs_noreg", "probs_reg" };
        return s;
    }

    public String getProblemSet(String name) {
        // Null or empty names become "Problems"; any other name is returned unchanged.
        if (name == null || name.length() == 0) {
            name = "Problems";
        }

        return name;
    }
}
