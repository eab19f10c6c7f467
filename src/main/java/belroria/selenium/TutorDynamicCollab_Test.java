/*
 * Repeats the dynamic tutor test with each tutor run inside a collaboration session. The cookie is
 * cleared, a session is started and named, and the collaboration window is opened. The parent's
 * tutor test then runs three times.
 */
package belroria.selenium;

import com.thoughtworks.selenium.Selenium;

public class TutorDynamicCollab_Test extends TutorDynamic_Test {
    
    /**
     * Suffix for typed user names, increased by one for each session.
     */
    int _testNumber;
    public TutorDynamicCollab_Test(String name) {
        super(name);
        _logger.info("Starting Dynamic Tutor with Collaboration  tests");
    }

    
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
            if(sel.isElementPresent("class=ext-mb-input")) {
                sel.type("class=ext-mb-input", "Test User: " + _testNumber++);
                sel.click("xpath=//button");
            }
            
            Thread.sleep(5000);
                
            
            doAssert("Collaboration Invite window is not shown",sel.isTextPresent("Invite To Collaboration Session"));
            sel.click("link=here");
            doAssert("Collaboration Window did not open",sel.isElementPresent("rt_panel"));
            
            Thread.sleep(10000);
            // times starts at 3 and the post-decrement check passes for 3, 2 and 1, so the parent
            // test runs three times.
            int times = 3;
            while(times-- > 0) {
                super.doTestTutor(sel);
            }
        }
        catch(Error e) {
            e.printStackTrace();
            throw e;
        }
    }
    
    
}
