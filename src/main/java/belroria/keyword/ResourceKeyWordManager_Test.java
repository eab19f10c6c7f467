/*
 * Integration tests against live data. One expects at least one resource match for a fixed
 * problem, and one runs updateSolutionResourceTable for resource 1011. The third loads a solution
 * and runs matching without assertions, so it passes unless an exception is thrown.
 */
package belroria.keyword;

import belroria.ProblemID;
import belroria.SolutionManager;

import java.util.List;

import junit.framework.TestCase;

public class ResourceKeyWordManager_Test extends TestCase {


	public ResourceKeyWordManager_Test(String name) {
        super(name);
    }
    public void testGetResource1() throws Exception {
        
        List<ResourceMatch> resources = ResourceKeyWordManager.getInstance().getResourcesFor(new ProblemID("stewart99_4_3_Exercises_31c_248"));
        assertTrue(resources.size()>0);
    }
    public void testBuildTable() throws Exception {
        ResourceKeyWordUtils.updateSolutionResourceTable(1011);
    }
    public void testFindResourecsForSolution() throws Exception {
        
        String guid = "cpmabridged03_0-5_1__AB-34-box_23";
        // Overrides the GUID assigned above; only this one is used.
        guid = "cpmabridged03_0-5_1__AB-59d_29";
        SolutionManager.getSolution(guid);
        
        ResourceKeyWordManager.getInstance().getResourcesFor(new ProblemID(guid));
    }
}
