package belroria;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/** The web app from src/main/webapp, run in Jetty as the container does, for the tests. */
public class TestWebApp {

	private static Server __server;

	/** Body of a GET of path (status 200 expected) from the running web app. */
	public static synchronized String get(String path) throws Exception {
		if (__server == null) {
			__server = new Server(0);
			WebAppContext app = new WebAppContext("src/main/webapp", "/");
			app.setParentLoaderPriority(true);
			__server.setHandler(app);
			__server.start();
		}
		int port = ((ServerConnector) __server.getConnectors()[0]).getLocalPort();
		HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		if (http.getResponseCode() != 200)
			throw new IllegalStateException(path + " answered " + http.getResponseCode());
		InputStream in = http.getInputStream();
		try {
			return IOUtils.toString(in, "UTF-8");
		} finally {
			in.close();
		}
	}
}
