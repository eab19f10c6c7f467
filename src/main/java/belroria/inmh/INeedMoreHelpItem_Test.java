/*
 * Checks that a review item built from a topic path returns a non-null list of linked items.
 */
package belroria.inmh;

import java.util.List;

import junit.framework.TestCase;

public class INeedMoreHelpItem_Test extends TestCase {
	public INeedMoreHelpItem_Test(String name) {
		super(name);
	}
	
	public void testRelatedItems() throws Exception {
		INeedMoreHelpItem item = new INeedMoreHelpItem("review", "topics/solving-systems-of-linear-equations.html", "Test");
		List<INeedMoreHelpItem> items = item.getLinkedItems();
		assertNotNull(items);
	}
}
