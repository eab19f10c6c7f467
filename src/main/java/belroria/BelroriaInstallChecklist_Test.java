/*
 * JUnit test case holding a home-page check whose body is empty, so it performs no assertions.
 */
package belroria;

import junit.framework.TestCase;

public class BelroriaInstallChecklist_Test extends TestCase {

	public static String HM_HOME="http://app.example";
	public BelroriaInstallChecklist_Test(String name) {
		super(name);
	}

	public void testHomePage_Firefox() throws Exception {

	}
	
}
