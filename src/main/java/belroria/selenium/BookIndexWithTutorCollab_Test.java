/*
 * Runs the book-index tutor tests with each tutor opened inside a collaboration session. Before
 * handing control to the parent's doTestTutor, it clears the collaboration cookie, starts a
 * session, names the user if prompted and opens the collaboration window.
 */
package belroria.selenium;

import com.thoughtworks.selenium.Selenium;

public class BookIndexWithTutorCollab_Test extends BookIndexWithTutor_Test {

    public BookIndexWithTutorCollab_Test(String name) {
        super(name);
    }

    /**
     * Counter appended to the typed user name, so successive sessions are named "Test User: 0",
     * "Test User: 1" and so on.
     */
    int _userNames = 0;
    @Override
    public void doTestTutor(Selenium sel) throws Exception {
        /** load tutor and test it
         * 
         */
        try {
            // delete the collaboration cookie
            sel.deleteCookie("hm_collaboration","/");
            
            sel.click("collab_now");
            Thread.sleep(1000);
            // The name prompt is only filled in and confirmed when its input box is present.
            if(sel.isElementPresent("class=ext-mb-input")) {
                sel.type("class=ext-mb-input", "Test User: " + _userNames++);
                sel.click("xpath=//button");
            }
            
            Thread.sleep(5000);
                
            
            doAssert("Collaboration Invite window is not shown",sel.isTextPresent("Invite To Collaboration Session"));
            sel.click("link=here");
            doAssert("Collaboration Window did not open",sel.isElementPresent("rt_pane"));
            
            super.doTestTutor(sel);
            
        }
        catch(Exception e) {
            throw e;
        }
    }

}
