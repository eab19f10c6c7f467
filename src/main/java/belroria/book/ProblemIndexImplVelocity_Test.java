/*
 * Renders the dynamic problem index for one book and page, then writes the HTML to a fixed file.
 * setUp builds a writer with default index properties, loads the book info for "cpmg02", and
 * searches its solution link for problem sets on page 136. testCreate merges these with the page
 * range 1 to 1000.
 */
package belroria.book;

import belroria.BookInfo;
import belroria.BookInfoManager;
import belroria.BelroRiaProblemSet;
import belroria.BelroRiaProperties;
import belroria.solution.SolutionIndexManager;

import java.sql.Connection;

import junit.framework.TestCase;

import sb.util.SbFile;

public class ProblemIndexImplVelocity_Test extends TestCase {
    ProblemIndexWriterImplDynamic _piiv;
    BookInfo _book;

    public ProblemIndexImplVelocity_Test(String name) {
        super(name);
    }

    int _minPage = 1;
    int _maxPage = 1000;
    int _page = 136;
    String[] _divNames = { "test1", "test2" };
    BelroRiaProblemSet[] _probs;

    protected void setUp() throws Exception {
        _piiv = new ProblemIndexWriterImplDynamic(null);
        _book = BookInfoManager.getInstance().getBookInfo("cpmg02");
        Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
        // The connection is taken from the configured data source, so setUp needs a reachable
        // database.
        _probs = SolutionIndexManager.getInstance().doSearch(conn, _book.getSolutionLink(), _page);
    }

    public void testCreate() throws Exception {
        String result = _piiv.getProblemIndex("testindexname", _divNames, _book, _probs, _page, _minPage, _maxPage,
                "Test Category");
        assertNotNull(result);

        // The output path is absolute, so the test only passes where this directory exists and is
        // writable.
        SbFile sf = new SbFile("/dev/local/belroria/web2/static/bookindexes/cpmg02/index.html");
        sf.setFileContents(result);
        sf.writeFileOut();
    }
}
