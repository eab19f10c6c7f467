package belroria.concordance;

import belroria.BookInfo;
import belroria.BookInfoManager;
import belroria.BelroRiaException;
import belroria.SolutionManager;
import belroria.solution.Solution;
import belroria.util.HMConnectionPool;

import java.sql.Connection;

import junit.framework.TestCase;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;

public class ConcordanceEntry_Test extends TestCase {

    Connection conn;
    
    BookInfo _book;

    
    static {
        try {
            SbLogger.addLogListener(new SbLoggerListenerImplVerbose());
        } catch (Throwable th) {
            SbLogger.postMessage("Error", "error", th);
        }
    }

    public ConcordanceEntry_Test(String name) {
        super(name);
    }

    public void setUp() throws Exception {
        _book = BookInfoManager.getInstance().getBookInfo("TEST");
        conn = HMConnectionPool.getConnection();
    }

    protected void tearDown() throws Exception {
        conn.close();
    }
   
    public void testRangeCreation() throws Exception {
        String range = "genericalg1,+,1.1,21";
        
        ConcordanceEntry src = new ConcordanceEntry(conn, range);
        String[] guids = src.getGUIDs();
        
        assertTrue(guids.length > 0);
        
        Solution sol = SolutionManager.getSolution(guids[0]);
        assertNotNull(sol);
    }
    
    public void testSrcRangeNotMatchWithSub() throws Exception {
        // make sure SRC range must match size of DEST 
        ConcordanceEntry src = 
            new ConcordanceEntry(conn, 
                    null, 
                    BookInfoManager.getInstance().getBookInfo("lhcollege04"),
                    "",  // chapter
                    "",  // section
                    "",  // set
                    "10-12",  // range
                    "");  //page    
        
        new ConcordanceEntry(conn, 
                src, 
                _book,
                "1",  // chapter
                "1",  // section
                "",   // set
                "5d-f",  // range
                "10");  //page
        
        try {
            src.getGUIDs();
            fail("count does not match ... should be an error");
        }
        catch(Exception e) {
            // expected
        }
    }
    
    public void testSrcRangeNotMatch() throws Exception {
        // make sure SRC range must match size of DEST 
        ConcordanceEntry src = 
            new ConcordanceEntry(conn, 
                    null, 
                    _book,
                    "chap",  // chapter
                    "sec",  // section
                    "probset",  // set
                    "1-2",  // range
                    "1");  //page
        
        new ConcordanceEntry(conn, 
                src, 
                _book,
                "1",  // chapter
                "1",  // section
                "",   // set
                "1-5",  // range
                "10");  //page
        
        try {
            src.getGUIDs();
            fail("count does not match ... should be an error");
        }
        catch(Exception e) {
            // expected
        }
    }
    
    public void testSrcRangeSubProblemDestDoes() throws Exception {

        // test that if range in SRC has subproblem IDs, then DEST does also
        
        // make sure SRC range must match size of DEST 
        ConcordanceEntry src = 
            new ConcordanceEntry(conn, 
                    null, 
                    _book,
                    "chap",  // chapter
                    "sec",  // section
                    "probset",  // set
                    "1a-c",  // range
                    "1");  //page
        
        ConcordanceEntry dest = 
            new ConcordanceEntry(conn, 
                    src, 
                    _book,
                    "1",  // chapter
                    "1",  // section
                    "",   // set
                    "5d-f",  // range
                    "10");  //page
        
        assertTrue(src.getGUIDs().length == dest.getGUIDs().length);        
    }
    
    
    public void testSrcOneSubProbleDestOneMainProblem() throws Exception {

        // test that if range has one subproblem, 
        // that DEST with one main problem returns one
        
        ConcordanceEntry src = 
            new ConcordanceEntry(conn, 
                    null, 
                    _book,
                    "chap",  // chapter
                    "sec",  // section
                    "probset",  // set
                    "1a",  // range
                    "1");  //page
        
        ConcordanceEntry dest = 
            new ConcordanceEntry(conn, 
                    src, 
                    _book,
                    "1",  // chapter
                    "1",  // section
                    "probset",   // set
                    "5",  // range
                    "10");  //page

        String[] guids = dest.getGUIDs();
        
        assertTrue(guids[0].equals("TEST_1_1_probset_5_10"));
    }
    
    public void testaSrcSubProbDestMainProb() throws Exception {

        // test that SRC with subproblems and DEST without them returns
        // no subproblems in DEST result
        
        ConcordanceEntry src = 
            new ConcordanceEntry(conn, 
                    null, 
                    _book,
                    "chap",  // chapter
                    "sec",  // section
                    "probset",  // set
                    "1a-c",  // range
                    "1");  //page
        
        ConcordanceEntry dest = 
            new ConcordanceEntry(conn, 
                    src, 
                    _book,
                    "1",  // chapter
                    "1",  // section
                    "probset",   // set
                    "1-3",  // range
                    "10");  //page

        String[] guids = dest.getGUIDs();
        assertTrue(src.getGUIDs().length == guids.length);
        assertTrue(guids[0].equals("TEST_1_1_probset_1_10"));
    }
    

    
    public void testSrcRangeSubProblemDestDoesNot() throws Exception {

        // test that if SOURCE range HAS subproblem IDs then
        // DEST must also
        
        // make sure SRC range must match size of DEST 
        ConcordanceEntry src = 
            new ConcordanceEntry(conn, 
                    null, 
                    _book,
                    "chap",  // chapter
                    "sec",  // section
                    "probset",  // set
                    "1a-c",  // range
                    "1");  //page
        
        try {
            new ConcordanceEntry(conn, 
                src, 
                _book,
                "1",  // chapter
                "1",  // section
                "",   // set
                "5",  // range
                "10");  //page
        }
        catch(BelroRiaException hme) {
            // expected
        }        
    }
    
    public void testSrcOneSubDestOneSub() throws Exception {

        // one SRC one DEST
        ConcordanceEntry src = 
            new ConcordanceEntry(conn, 
                    null, 
                    _book,
                    "chap",  // chapter
                    "sec",  // section
                    "probset",  // set
                    "1a",  // range
                    "1");  //page
        
        ConcordanceEntry dest = 
            new ConcordanceEntry(conn, 
                    src, 
                    _book,
                    "1",  // chapter
                    "1",  // section
                    "probset",   // set
                    "5f",  // range
                    "10");  //page

        String[] guids = dest.getGUIDs();
        assertTrue(guids[0].equals("TEST_1_1_probset_5f_10"));
    }
        
    public void testSrcExSubsDestExSubsNotSame() throws Exception {
        // test that if SRC RANGE with exact subproblemIDs, then 
        //   explicit DEST must be same as SRC         
        ConcordanceEntry src = 
            new ConcordanceEntry(conn, 
                    null, 
                    _book,
                    "chap",  // chapter
                    "sec",  // section
                    "probset",  // set
                    "1a-c",  // range
                    "1");  //page

        try {
            ConcordanceEntry dest = 
                new ConcordanceEntry(conn, 
                        src, 
                        _book,
                        "1",  // chapter
                        "1",  // section
                        "",   // set
                        "5d",  // range
                        "10");  //page
            
            dest.getGUIDs();
        }
        catch(BelroRiaException hme) {
            return;
        }
        
        throw new Exception("explicit DEST subproblem range must be the same as SRC");

    }
    
    public void testaSrcDestSameSizePlusSubs() throws Exception {
        
        // test that when SRC RANGE with no explicit subproblems,
        //   DEST with subproblems should be same size as SRC (no subproblems)
        ConcordanceEntry src = 
            new ConcordanceEntry(conn, 
                    null, 
                    _book,
                    "chap",  // chapter
                    "sec",  // section
                    "probset",  // set
                    "1-10",  // range
                    "1");  //page
        
        ConcordanceEntry dest = 
            new ConcordanceEntry(conn, 
                    src, 
                    _book,
                    "1",  // chapter
                    "1",  // section
                    "probset",   // set
                    "101-110",  // range
                    "10");  //page

        assertTrue(src.getGUIDs().length == dest.getGUIDs().length);        
    }
    
}
