/*
 * Fills in and submits the signup form for a fixed test email address, after setUp has removed any
 * subscriber records left for that address. The final check uses assertTrue, so a missing success
 * message fails the test, unlike the doAssert checks used elsewhere.
 */
package belroria.selenium;

import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.Statement;

import org.slf4j.LoggerFactory;

public class Signup_Test extends BelroRiaSeleniumTestCaseBase {
    
    public Signup_Test(String s) {
        super(s);
    }
    
    @Override
    public void setUp() throws Exception {
        super.setUp();

        // delete the test subscriber's records
        Connection conn = null;
        try {
            conn = HMConnectionPool.getConnection();
            Statement stm = conn.createStatement();
            // Service rows go first because their subquery looks up the subscriber ids; deleting
            // SUBSCRIBERS first would leave that subquery empty and the service rows behind.
            stm.execute("delete from SUBSCRIBERS_SERVICES where subscriber_id in (select id from SUBSCRIBERS where student_email = 'test.user@mail.example')");            
            stm.execute("delete from SUBSCRIBERS where student_email = 'test.user@mail.example'");
        }
        finally {
            SqlUtilities.releaseResources(null, null, conn);
        }
    }


    @Override
    public void tearDown() {
        sel.stop();
    }
    public void testSignup() throws Exception {
        LoggerFactory.getLogger(this.getClass()).info("Starting signup tests");
        sel.open("http://" + server + ":" + port +"/signup/signup_form.html");
        try {Thread.sleep(3000);}catch(Exception e){}
        sel.type("parent_email", "test.user@mail.example");
        sel.type("confirm_email", "test.user@mail.example");
        sel.type("first_name", "Alex");
        sel.type("last_name", "Sample");
        sel.type("address1", "100 Example Lane");
        sel.type("city", "Sampletown");
        sel.select("sel_state", "California");
        sel.type("zip","90000");
        sel.select("sel_cardtype", "Visa");
        sel.type("card_number","4321");
        sel.type("card_ccv2", "859");
        sel.select("sel_card_expire_month", "06");
        sel.select("sel_card_expire_year", "2007");
        sel.click("cb_solution");
        sel.click("signup_submit");
        sel.click("signup_submit");
        Thread.sleep(10000);
        assertTrue(sel.isTextPresent("Signup Successful"));
        LoggerFactory.getLogger(this.getClass()).info("Signup test complete");
    }
    
    /**
     * The leading underscore keeps JUnit 3 from running this as a test; when called, it repeats
     * setUp, signup and tearDown 100 times, each pass deleting the previous pass's records first.
     */
    public void _testSignupLoop() throws Exception {
        for(int i=100;i>0;i--) {
            setUp();
            testSignup();
            tearDown();
        }
    }
    
}
