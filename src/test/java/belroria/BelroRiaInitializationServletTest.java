package belroria;

import java.sql.Connection;
import java.sql.ResultSet;

import junit.framework.TestCase;

/** Starts the web app from its web.xml as the container does and asks the init servlet. */
public class BelroRiaInitializationServletTest extends TestCase {

	public void testInitServletAnswersAndDataSourceConnects() throws Exception {
		String body = TestWebApp.get("/init");
		assertTrue(body, body.startsWith("Belroria Servlet Initialized: "));
		assertFalse(body, body.endsWith("null"));

		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
		try {
			ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM SOLUTIONS");
			assertTrue(rs.next());
		} finally {
			conn.close();
		}
	}
}
