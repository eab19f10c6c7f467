/*
 * JUnit test case whose static block attaches a verbose log listener and whose setUp fetches the
 * book info that tests read through _book.
 */
package belroria.concordance;

import belroria.BookInfo;
import belroria.BookInfoManager;

import junit.framework.TestCase;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;

public class ConcordanceEntry_Test3 extends TestCase {

    BookInfo _book;

    static {
        // Runs once per class load, so the listener is added only once.
        try {
            SbLogger.addLogListener(new SbLoggerListenerImplVerbose());
        } catch (Throwable th) {
            SbLogger.postMessage("Error", "error", th);
        }
    }

    public ConcordanceEntry_Test3(String name) {
        super(name);
    }

    public void setUp() throws Exception {
        // Runs before each test, replacing _book every time.
        _book = BookInfoManager.getInstance().getBookInfo("larcal02");
    }
}
