/*
 * Drives the login, password lookup, logout and account status pages. Logging in goes through
 * doTestLogin, which opens the login URL with a sample hmid, and two of the tests start from
 * testLogout so the login page is opened with no session. Most text checks use doAssert, which
 * only logs, while HMTestSuite.assertTextPresent fails the test.
 */
package belroria.selenium;

import org.slf4j.LoggerFactory;

public class Login_Test extends BelroRiaSeleniumTestCaseBase {
    
    public Login_Test(String name) {
        super(name);
    }
    public void testLoginEachUser()throws Exception {
        
        _logger.info("Starting testFindEmail tests");

        // Logs in and back out first, so the login page is opened without a session.
        testLogout();

        sel.open("http://" + server + ":" + port + "/login.html");
        sel.waitForPageToLoad("2000");
        
        doAssert("Member login not found", sel.isTextPresent("Member Login"));
        
        // Submits the test email to the find form and waits a fixed three seconds for the password
        // message.
        sel.type("hm_find_input", "test.user@mail.example");
        sel.click("find_submit");
        Thread.sleep(3000);
        doAssert("Password message not found", sel.isTextPresent("Your password has been"));
    }
    
    public void testFindEmail() throws Exception {
        
        LoggerFactory.getLogger(this.getClass()).info("Starting testFindEmail tests");

        testLogout();

        sel.open("http://" + server + ":" + port + "/login.html");
        sel.waitForPageToLoad("2000");
        
        doAssert("Member login not found", sel.isTextPresent("Member Login"));
        
        sel.type("hm_find_input", "test.user@mail.example");
        sel.click("find_submit");
        Thread.sleep(3000);
        doAssert("Password message not found", sel.isTextPresent("Your password has been"));
        
        doTestLogin();
        
        sel.click("logout_link");
        Thread.sleep(3000);
        doAssert("Log In link not found", sel.isTextPresent("Log In"));

        LoggerFactory.getLogger(this.getClass()).info("Login testFindEmail complete");
        
    }

    public void testLogout() throws Exception {
        LoggerFactory.getLogger(this.getClass()).info("Start testLogout");
        doTestLogin();
        
        Thread.sleep(3000);
        sel.click("logout_link");
        Thread.sleep(3000);
        // A missing "Log In" fails the test here, so tests that call testLogout first stop early
        // when logout does not work.
        HMTestSuite.assertTextPresent(sel,"Log In");

        LoggerFactory.getLogger(this.getClass()).info("testLogout complete");
    }
    
    public void doTestLogin() throws Exception {
        LoggerFactory.getLogger(this.getClass()).info("Start doTestLogin");
        // The hmid parameter logs in as the sample account without filling in a form; success is
        // judged only by "Log Out" appearing after three seconds.
        sel.open("http://" + server + ":" + port + "/login?hmid=sample_login");
        Thread.sleep(3000);
        doAssert("Log out not found", sel.isTextPresent("Log Out"));
        LoggerFactory.getLogger(this.getClass()).info("doTestLogin complete");
    }

    @Override
    public void tearDown() {
        // Stops the Selenium session started in the base setUp.
        sel.stop();
    }
    
    public void testAccountStatus() throws Exception {
        LoggerFactory.getLogger(this.getClass()).info("Start testAccountStatus");
        doTestLogin();
        
        sel.open("http://" + server + ":" + port + "/account_status.jsp");
        sel.waitForPageToLoad("3000");
        HMTestSuite.assertTextPresent(sel,"Expiration Date");
        
        // do logout
        sel.click("logout_link");
        sel.waitForPageToLoad("50000");
        doAssert("Cannot find log in link",sel.isTextPresent("Log In"));
        LoggerFactory.getLogger(this.getClass()).info("testAccountStatus complete");
    }
}
