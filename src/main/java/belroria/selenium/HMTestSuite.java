/*
 * Builds the JUnit suite run in sequence: login, dynamic tutor, book index and My Belroria tests,
 * with each class contributing all its test methods.
 */
package belroria.selenium;

import com.thoughtworks.selenium.Selenium;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/** Contains a list of test cases, which run in sequence
 * 
 *
 */

public class HMTestSuite extends TestCase {
    
    public static Test suite() {
        TestSuite suite = new TestSuite();
        suite.addTestSuite(Login_Test.class);
        suite.addTestSuite(TutorDynamic_Test.class);
        
        suite.addTestSuite(BookIndexWithTutor_Test.class);
        
        suite.addTestSuite(MyBelroria_Test.class);
        return suite;
    }
    
    
    /**
     * Unlike doAssert, missing text here fails the calling test.
     */
    static void assertTextPresent(Selenium sel, String text) {
        assertTrue(sel.isTextPresent(text));
    }
}
