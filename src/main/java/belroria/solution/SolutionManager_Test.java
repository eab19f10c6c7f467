/*
 * Checks that SolutionManager.getSolution returns a non-null Solution for one fixed problem index.
 */
package belroria.solution;

import belroria.SolutionManager;

import junit.framework.TestCase;

public class SolutionManager_Test extends TestCase {
	
	public SolutionManager_Test(String name) {
		super(name);
	}

	public void test1() throws Exception {
		Solution s = SolutionManager.getSolution("custom_1_140108_set1_10_1");
		assertNotNull(s);
	}

}
