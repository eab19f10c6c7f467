/*
 * Tests dynamically served tutors: for each problem id given to loadTutorAndTestIt, it builds the
 * test-mode tutor URL from the GUID and passes it to processTutor. Errors are logged and swallowed
 * so one problem does not stop the run.
 */
package belroria.selenium;

import belroria.ProblemID;

import junit.swingui.TestRunner;

public class TutorDynamic_Test extends TutorTestBase_Test {
    

    public TutorDynamic_Test(String name) {
        super(name);
        _logger.info("Starting Dynamic Tutor tests");
    }

    public void testDynamicTutor() throws Exception {
        runTutorTest();
    }
      
    public void loadTutorAndTestIt(ProblemID pid) throws Exception {
        /** load tutor and test it
         * 
         */
        String url="";
        try {
            url = "http://" + server + ":" + port + "/tutor?test_mode=true&pid=" + pid.getGUID();
            processTutor(pid, url);
        }
        catch(Exception e) {
            // url starts empty, so an error thrown before it is built is logged with an empty URL.
            _logger.info("There was an error testing page: " + url);
            e.printStackTrace();
        }
    }
    
    
    /**
     * Runs this class alone in the Swing JUnit runner.
     */
    public static void main(String argv[]) {
        try {
            TestRunner.run(TutorDynamic_Test.class);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
