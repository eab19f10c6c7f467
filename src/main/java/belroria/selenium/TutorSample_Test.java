/*
 * Stands apart from the shared base class, with its own fixed server, port and browser, and walks
 * the sample tutor from index.html. It checks the hover texts on the step buttons, shows four
 * steps in turn, then follows new_problem_link and checks the landing text. Every check is
 * assertTrue, so the first failure ends the test.
 */
package belroria.selenium;

import com.thoughtworks.selenium.DefaultSelenium;
import com.thoughtworks.selenium.Selenium;

import junit.framework.TestCase;

import org.slf4j.LoggerFactory;

public class TutorSample_Test extends TestCase {
    
    String server="localhost";
    int port=8082;
    String browser="iexplore";
    
    private Selenium sel;
    public void setUp() {
        // Connects to a Selenium server on localhost port 4444.
        sel = new DefaultSelenium("localhost", 4444, "*" + browser, "http://" + server + ":" + port);         
        sel.start();
        
    }
    public void testSampleTutor()  {
        LoggerFactory.getLogger(this.getClass()).info("Testing Sample Tutor");
        
        sel.open("http://" + server + ":" + port + "/index.html");
        sel.click("//div[@id='hm_right_col2']//a");
        sel.waitForPageToLoad("50000");
        assertTrue(sel.isTextPresent("Tutor"));
        sel.mouseOver("steps_prev");
        assertTrue(sel.isTextPresent("No previous"));
        sel.mouseOver("steps_next");
        assertTrue(sel.isTextPresent("Show first hint"));
        sel.click("steps_next");
        assertTrue(sel.isVisible("stepunit-0"));
        // After the first click only stepunit-0 is visible; the second click hides it and shows
        // stepunit-1.
        assertTrue(!sel.isVisible("stepunit-1"));
        sel.click("steps_next");
        assertTrue(!sel.isVisible("stepunit-0"));
        assertTrue(sel.isVisible("stepunit-1"));
        sel.click("steps_next");
        assertTrue(sel.isVisible("stepunit-2"));
        sel.click("steps_next");
        assertTrue(sel.isVisible("stepunit-3"));
        sel.click("new_problem_link");
        sel.waitForPageToLoad("5000");
        assertTrue(sel.isTextPresent("Math homework problems explained!"));
        LoggerFactory.getLogger(this.getClass()).info("Sample test complete");
    }
    public void tearDown() {
        sel.stop();
    }
    
}
