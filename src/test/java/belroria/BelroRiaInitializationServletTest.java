package belroria;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;

import junit.framework.TestCase;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/** Starts the web app from its web.xml as the container does and asks the init servlet. */
public class BelroRiaInitializationServletTest extends TestCase {

	public void testInitServletAnswersAndDataSourceConnects() throws Exception {
		Server server = new Server(0);
		WebAppContext app = new WebAppContext("src/main/webapp", "/");
		app.setParentLoaderPriority(true);
		server.setHandler(app);
		server.start();
		try {
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + port + "/init").openConnection();
			assertEquals(200, http.getResponseCode());
			InputStream in = http.getInputStream();
			String body = IOUtils.toString(in, "UTF-8");
			in.close();
			assertTrue(body, body.startsWith("Belroria Servlet Initialized: "));
			assertFalse(body, body.endsWith("null"));

			Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
			try {
				ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM SOLUTIONS");
				assertTrue(rs.next());
			} finally {
				conn.close();
			}
		} finally {
			server.stop();
		}
	}
}
