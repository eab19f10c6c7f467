/*
 * For each textcode read from BOOKINFO, opens its book index page, checks the page text, steps
 * through the next link and tries an embedded tutor through one of several page links, returning
 * to the solutions list after the tutor. Checks go through doAssert, which logs failures instead
 * of failing the test. An exception on one book is logged so the loop goes on to the next book.
 */
package belroria.selenium;

import belroria.BelroRiaProperties;

import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;

/** Go to each available textcode/index page, click the next link
 * and test some of the embedded tutors
 * 
 *
 */
public class BookIndexWithTutor_Test extends TutorTestBase_Test {
    
    public BookIndexWithTutor_Test(String name) {
        super(name);
    }
    
    
    public void testEachBook() throws Exception {
        LoggerFactory.getLogger(this.getClass()).info("Starting MyBelroria tests");
        
        SbRecordSet rsSubs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("", "SELECT TEXTCODE FROM BOOKINFO ORDER BY TEXTCODE");
        for(int i=0;i<rsSubs.getTotalRowCount();i++) {
            
            String textcode = rsSubs.getRow(i).getString("textcode");
            try {
                String url = "http://" + server + ":" + port + "/help/bookindexes/" + textcode;
                
                sel.open(url);
                sel.waitForPageToLoad("5000");
                Thread.sleep(1000);
                performTestsOnIndexPage();
                LoggerFactory.getLogger(this.getClass()).info("OK: " + textcode);
            }
            catch (Exception e) {
                // Any exception for one textcode is only logged, so one broken page does not stop
                // the remaining books.
                LoggerFactory.getLogger(this.getClass()).info("Error loading id: " + textcode);
            }
        }
        LoggerFactory.getLogger(this.getClass()).info("Bookindexes with tutor tests complete");
    }

    
    protected void performTestsOnIndexPage() throws Exception {
        try {
            doAssert("Page does not appear to be loaded", !sel.isTextPresent("Loading "));
            doAssert("Page does not containt page entry form", sel.isTextPresent("Enter your textbook page number"));
            
            // make sure there is no bad substitution
            try {
                doAssert("$category should not be found (Velocity should have removed)", !sel.isTextPresent("${"));
            }
            catch(Throwable th) {
                th.printStackTrace();
            }
            
            // assertTrue throws when the solutions header is missing, so hasPages is set only when
            // the page lists problems; otherwise the catch checks that the page says solutions are
            // not yet available.
            boolean hasPages=false;
            try {
                assertTrue(sel.isTextPresent("Solutions for pages: "));
                hasPages=true;
            }
            catch(Throwable e) {
                // may not be any problems for page, because it is 'incomplete'
                doAssert("Page is not complete", sel.isTextPresent("Solutions for this text are not yet available"));
            }
            
            if(hasPages) {
                
                // do two iterations on each entry
                sel.click("next_link");
                sel.click("next_link");
                
                Thread.sleep(2000);
                
                
                
                // do some tutors
                try {
                    // Tries the links labelled 15, 25 and 35 in turn, moving on only when the
                    // previous click or tutor test throws; the inner handlers catch only
                    // Exception, so an Error from the second or third try reaches the outer
                    // handler.
                    sel.click("link=15");
                    _testEmeddedTutor();
                }
                catch(Throwable th) {
                    try {
                        sel.click("link=25");
                        _testEmeddedTutor();
                    }
                    catch(Exception th2) {
                        try {
                            sel.click("link=35");
                            _testEmeddedTutor();
                        }
                        catch(Exception e) {}
                    }
                }
            }
        }
        catch(Throwable ee) {
            // Rethrows with the original type: an Exception is then logged for this book in
            // testEachBook, while an Error ends testEachBook.
            ee.printStackTrace();
            if (ee instanceof Error) throw (Error) ee;
            throw (Exception) ee;
        }
    }

    int maxSteps = 100;
    /** A tutor is loaded, test it and return to the 'new problems' page 
     * 
     * @throws Exception
     */
    private void _testEmeddedTutor() throws Exception {
        Thread.sleep(1000);
        doTestTutor(sel);
        // After the tutor test, new_problem_link returns to the index page, where the solutions
        // header is expected again.
        sel.click("new_problem_link");
        doAssert("Solutions for pages not found", sel.isTextPresent("Solutions for pages: "));        
    }

    @Override
    public void tearDown() {
        // Ends the Selenium session started in the base class setUp.
        sel.stop();
    }

}
