package belroria.selenium;

import com.thoughtworks.selenium.DefaultSelenium;
import com.thoughtworks.selenium.Selenium;

import belroria.BelroRiaException;

import junit.framework.TestCase;

import org.apache.log4j.Logger;

/** Selenium driver for Belroria website
 *
 */
public class BelroRiaSeleniumTestCaseBase extends TestCase {
	
    public static Logger _logger = Logger.getLogger(BelroRiaSeleniumTestCaseBase.class);
    /**
     * These are read once when the class loads, so -Dport and -Dserver must be set before any test
     * class is loaded.
     */
    public static String port = System.getProperty("port", "8080");
    public static String server = System.getProperty("server", "localhost");
    public String _browser="firefox";
    
    protected Selenium sel;
    
    public BelroRiaSeleniumTestCaseBase(String name) {
        super(name);
        
        _browser = System.getProperty("browser", _browser);
    }
    
    public void setUp() throws Exception {
        // Expects a Selenium RC server on localhost port 4444. The browser name gets the '*'
        // launcher prefix, e.g. "*firefox".
        sel = new DefaultSelenium("localhost", 4444, "*" + _browser, "http://" + server + ":" + port);         
        sel.start();

    }
    
    /** Similar to JUnit style Assert methods, this displays  a message
     * but does not throw an exception. 
     * 
     * This allows tests to be continued even if the text is not found
     * 
     * @param msgIfFail
     * @param check
     */
    public void doAssert(String msgIfFail, boolean check) {
        // The exception is built only to put a stack trace in the log. The test keeps running and
        // is not failed.
        if(!check) {                
            try {
                throw new BelroRiaException(msgIfFail);
            } catch (Exception exp) {
                _logger.info("Assert Failed!", exp);
            }
        }
    }
}
