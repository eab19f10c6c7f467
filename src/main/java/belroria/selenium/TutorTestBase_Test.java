/*
 * Drives a browser through a run of tutor solutions with Selenium. runTutorTest logs in, then
 * repeatedly fetches the next problem id from a web server resource and hands each parsed
 * ProblemID to loadTutorAndTestIt. processTutor opens a tutor page, checks that it loaded and runs
 * doTestTutor on the sel session. doTestTutor walks the solution steps forward until no next step
 * shows, checks the help and review popups, then walks back and repeatedly up and down using the
 * step count found on the forward walk.
 */
package belroria.selenium;

import com.thoughtworks.selenium.Selenium;

import belroria.ProblemID;

import sb.util.SbUtilities;

public class TutorTestBase_Test extends BelroRiaSeleniumTestCaseBase {
	
	public TutorTestBase_Test(String name) {
		super(name);
	}
	
	/**
	 * Counts down as tests run and ends at -1, so a second call to runTutorTest runs nothing.
	 */
	protected int testsToRun = 500;

	/**
	 * Any exception from fetching an id or testing a tutor ends the loop, is printed and rethrown
	 * unchecked, so one failing problem stops the whole run.
	 */
	protected void runTutorTest() {

        _logger.info("Testing " + testsToRun + " solutions.  Logging in as vtest" );
       
        sel.open("http://localhost:8081/login?hmid=vtest");
        
        String testIdGetter = "http://localhost:8081/system/test_id.jsp?type=next";
        
        try {
            
        	while(testsToRun-- > 0) {
        		
        		// trim drops surrounding whitespace from the server's reply so the text can be
        		// parsed as a ProblemID.
        		String testId = SbUtilities.getResourceFromWebServer(testIdGetter).trim();

        		ProblemID pid = new ProblemID(testId);

        		long time = System.currentTimeMillis();        		
        		// testsToRun was already decremented, so with 500 the first line reads [499] and
        		// the last [0].
        		System.out.println("Running test [" + testsToRun + "]: " + pid);
        		loadTutorAndTestIt(pid);
        		// Integer division truncates, so a run of 1999 ms prints as 1 seconds.
        		System.out.println("Run time: " + ((System.currentTimeMillis()-time)/1000) + " seconds");
        		
        	}
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
	}
	
	public void loadTutorAndTestIt(ProblemID pid) throws Exception {
		
	}
    
	protected void processTutor(ProblemID pid, String url) throws Exception {
	
		sel.open(url);
		sel.waitForPageToLoad("5000");
		
		doAssert("Tutor not loaded",sel.isTextPresent("Tutor"));
		Thread.sleep(1000);
        
		doTestTutor(sel);
	}
	
	@Override
	public void tearDown() {
		sel.stop();
	}
	
	/**
	 * Upper bound on forward clicks in doTestTutor, so a next-step element that never hides cannot
	 * loop forever.
	 */
	static int __maxSteps=100;

	public void doTestTutor(Selenium sel) throws Exception {
	    
	    System.out.println("Testing Solution: " + sel.getText("steps_head"));

	    doAssert("Breadcrumbs are not initialized", sel.isVisible("bread_1"));
	    
	    /* try out next and previous steps
		 */
		
		// make sure not a problem of NOT being logged in
		if(sel.isTextPresent("You must be a subscriber to view this solution")) {
		    // A subscriber-only message means the login gave no access, so the test logs it and
		    // stops here.
		    _logger.info("Not authorized to view solution");
		    return;
		}
		
		int maxSteps = __maxSteps;
		
		/* Make sure that first step (e.g. problem statement) comes up,
		 * and hence previous button message 
		 */
		sel.mouseOver("steps_prev");
		doAssert("No Previous steps message found", sel.isTextPresent("No previous"));

		/* Hover over first step and click on next till no more steps
		 */
		sel.mouseOver("steps_next");
		doAssert("First hint not shown", sel.isTextPresent("Show first hint"));

		int numSteps=0;
		// numSteps is incremented before the check, so it ends one past the last visible step: if
		// stepunit-0 to stepunit-2 show, the check on stepunit-3 breaks with numSteps at 4. An
		// exception in the check skips to the next click but still uses up a step number and a
		// maxSteps pass.
		while(maxSteps-- > 0) {
			sel.click("steps_next");
			// sleep so that transition is complete
			Thread.sleep(500);
			try {
				String elementId = "stepunit-" + numSteps++;
				if(!sel.isElementPresent(elementId) || !sel.isVisible(elementId)) {
					break;
				}
			}
			catch(Exception e) {
				continue;
			}
		}
		sel.mouseOver("steps_next");
		HMTestSuite.assertTextPresent(sel, "No more");
		
		/* help icon
		 */
		doAssert("Help window is not visible", sel.isVisible("help_window") == false);
		// The help window must start hidden, open when the icon is hovered and hide again after
		// its close button.
		sel.mouseOver("help_icon");
		doAssert("Helop window is not visible", sel.isVisible("help_window"));
		sel.click("help_close");
		doAssert("Help window did not close", sel.isVisible("help_window") == false);
		
			
		/* Check on INMH
		 */
		sel.mouseOver("review_link");
		sel.click("review_link");
		Thread.sleep(2000);

		// Any Throwable raised by this assertion is caught and printed, so missing review text
		// does not fail the test.
		try {
			doAssert("INMH Link does not show up", sel.isTextPresent("Videos ------"));
		} catch (Throwable eeee) {
			eeee.printStackTrace();
		}
		sel.click("popup_close");
		doAssert("Popup INMH window did not close", sel.isVisible("popup_control") == false);
		
		
		/* go all the way back to step 0
		 */
		int step2 = 0;
		try {
			// Clicks previous from numSteps-1 down and stops once the hover reports no previous
			// step or the step before is hidden.
			for(int step=numSteps-1; step > -1; step--) {
				
				step2 = step;
				sel.click("steps_prev");
				
				String tag = "stepunit-" + (step-1);
				
				
				sel.mouseOver("steps_prev");
				if(sel.isTextPresent("No previous") || sel.isVisible(tag) == false) {
					break;
				}
			}
		}
		catch(Exception e) {
			// An exception while on step 1 or 0 is swallowed; from any higher step it is rethrown
			// out of doTestTutor.
			if(step2 > 1)
				throw e;
		}
		
		/* run up and down the steps a many times as there are steps
		 */
		try {
			// For each depth d from 0 to numSteps-1, clicks next d times and previous d+1 times;
			// with numSteps 3 that is 0+1, 1+2 and 2+3 clicks. Errors here are only logged.
			for(int stepDepth=0; stepDepth < numSteps; stepDepth++) {

				for(int step=0; step < stepDepth; step++) {
					sel.click("steps_next");
				}
				
				for(int step=stepDepth; step > -1; step--) {
					sel.click("steps_prev");
				}
			}
		}
		catch(Exception ee) {
		    _logger.info("Error running up and down solution", ee);
		}
	}
}
