package belroria;

import junit.framework.TestCase;

/** Starts the web app from its web.xml as the container does and asks the init servlet. */
public class BelroRiaInitializationServletTest extends TestCase {

	public void testInitServletAnswers() throws Exception {
		String body = TestWebApp.get("/init");
		assertTrue(body, body.startsWith("Belroria Servlet Initialized: "));
		// A trailing "null" would mean the value printed after the prefix was missing.
		assertFalse(body, body.endsWith("null"));
	}
}
