/*
 * Fetches help items for one guid from the configured database and only asserts that the result is
 * non-null.
 */
package belroria.inmh;

import belroria.BelroRiaProperties;

import junit.framework.TestCase;

public class INeedMoreHelpManager_Test extends TestCase {

	public INeedMoreHelpManager_Test(String name) {
		super(name);
	}
	
	public void setUp() throws Exception {
	}

	public void testGetResources() throws Exception  {
		// lookupHelpItems adds a default item for each resource type with no match, so even an
		// unknown guid returns an array.
		INeedMoreHelpItem[] items = INeedMoreHelpManager.getInstance().getHelpItems(BelroRiaProperties.getInstance().getDataSourceObject()
				.getConnection(),"testing","lhcollegegraph05_2_3_Exercises_25_189");
		assertNotNull(items);
	}
	
}
