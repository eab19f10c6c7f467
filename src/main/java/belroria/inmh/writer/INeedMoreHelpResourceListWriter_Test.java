/*
 * Runs getHtml for one fixed problem GUID and checks only that the result is non-null.
 */
package belroria.inmh.writer;

import junit.framework.TestCase;

public class INeedMoreHelpResourceListWriter_Test extends TestCase {

	public INeedMoreHelpResourceListWriter_Test(String name) {
		super(name);
	}

	public void testGetResourceListHtml() throws Exception {
		String html = new INeedMoreHelpResourceListWriter().getHtml("lhcollegegraph05_2_3_Exercises_25_189");
		
		assertNotNull(html);
	}	
	
}
