/*
 * Tests the pre-generated static solution pages. Each problem's index.html under the static
 * solutions directory is first checked for a working new-problem link and is then passed to
 * processTutor.
 */
package belroria.selenium;

import belroria.BelroRiaProperties;
import belroria.ProblemID;

public class TutorStatic_Test extends TutorTestBase_Test {
    
    public TutorStatic_Test(String name) {
        super(name);
    }

    public void testStaticTutor() throws Exception {
        runTutorTest();
    }
    
      
    public void loadTutorAndTestIt(ProblemID pid) throws Exception {
            /** load tutor and test it
             * 
             */
            
            try {
                String path = pid.getSolutionPath();
    
                // Joins the configured directory, the problem's solution path and its GUID; for a
                // directory "/sol", path "a/b" and GUID "g", the URL ends in
                // "/sol/a/b/g/index.html".
                String url = "http://" + server + ":" + port + BelroRiaProperties.getInstance().getStaticSolutionsDir() +
                    "/" + path + "/" + pid.getGUID() + "/index.html";
                    
                processTestNewProblem(url);
                processTutor(pid, url);
            }
            catch(Exception e) {
                throw e;
            }
    }


    public void processTestNewProblem(String url) throws Exception  {
        try {
            sel.open(url);
            sel.waitForPageToLoad("50000");
            assertTrue(sel.isTextPresent("Tutor"));
            sel.click("new_problem_link");
            sel.waitForPageToLoad("50000");
            assertTrue(sel.isTextPresent("View Solutions"));
        }
        catch(Exception e) {
            throw e;
        }
    }
    
    
}
