/*
 * Checks that a response built from one message context renders JSON containing that context's
 * location text.
 */
package belroria.collab;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class CollabSessionClientResponse_Test extends TestCase {
	public CollabSessionClientResponse_Test(String name) throws Exception {
		super(name);
	}

	public void testCreateSolution() throws Exception {
		// Arguments follow the session id, time, location, message, sender and pointer order used
		// when contexts are built from database rows.
		CollabMessageContext context = new CollabMessageContext(1, 1L, "solution-THEGUID:1", "TestMessage", "TestFrom", null);
		List<CollabMessageContext> data = new ArrayList<CollabMessageContext>();
		data.add(context);
		CollabSessionClientResponse response = new CollabSessionClientResponse("TEST", data);
		String json = response.getJson();
		assertTrue(json.indexOf("THEGUID") > -1);
	}
}
