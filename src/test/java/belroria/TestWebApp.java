package belroria;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/** The web app from src/main/webapp, run in Jetty as the container does, for the tests. */
public class TestWebApp {

	/**
	 * One server serves the whole JVM. It is started on first use and never stopped.
	 */
	private static Server __server;

	/** An HTTP answer: status, the Set-Cookie and Location headers, the body. */
	public static class Answer {
		public int status;
		public String cookies = "", location, body;
	}

	/** The running web app's address, http://127.0.0.1:<port> (started on the first call). */
	public static synchronized String base() throws Exception {
		if (__server == null) {
			// Port 0 lets the system pick a free port; base() reads back the port that was bound.
			__server = new Server(0);
			WebAppContext app = new WebAppContext("src/main/webapp", "/");
			// Loading is parent-first, so the web app uses the test class path's classes, and its
			// static instances are the ones the tests also see.
			app.setParentLoaderPriority(true);
			__server.setHandler(app);
			__server.start();
		}
		return "http://127.0.0.1:" + ((ServerConnector) __server.getConnectors()[0]).getLocalPort();
	}

	/** Body of a GET of path (status 200 expected) from the running web app. */
	public static String get(String path) throws Exception {
		Answer a = request(path, null, null, null);
		if (a.status != 200)
			throw new IllegalStateException(path + " answered " + a.status);
		return a.body;
	}

	/**
	 * A request to the web app with the cookie (if any); redirects are not followed. A GET, or a
	 * POST of body with its content type when body is given.
	 */
	public static Answer request(String path, String cookie, String contentType, String body) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(base() + path).openConnection();
		// Redirects are not followed, so a test can check the 302 status and its Location header.
		http.setInstanceFollowRedirects(false);
		if (cookie != null)
			http.setRequestProperty("Cookie", cookie);
		if (body != null) {
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", contentType);
			OutputStream out = http.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		Answer a = new Answer();
		a.status = http.getResponseCode();
		a.location = http.getHeaderField("Location");
		// Header key 0 is the status line, whose key is null, so the loop starts at 1 and stops at
		// the first null key. Each Set-Cookie ends with a newline.
		for (int i = 1; http.getHeaderFieldKey(i) != null; i++)
			if (http.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie"))
				a.cookies += http.getHeaderField(i) + "\n";
		// For a 4xx or 5xx status getInputStream throws, so the error stream is read instead. That
		// stream may be null, which gives an empty body.
		InputStream in = a.status < 400 ? http.getInputStream() : http.getErrorStream();
		try {
			a.body = in == null ? "" : IOUtils.toString(in, "UTF-8");
		} finally {
			if (in != null)
				in.close();
		}
		return a;
	}

	/**
	 * Calls script.method as the browser's DWR script does, with these call lines (c0-paramN=type:value,
	 * c0-eN=...); the DWR answer script.
	 */
	public static String dwr(String script, String method, String... lines) throws Exception {
		// The body holds one call, c0, with a fixed page and script session id and an empty HTTP
		// session id. The caller's lines add the parameters.
		StringBuilder body = new StringBuilder("callCount=1\npage=/x\nhttpSessionId=\nscriptSessionId=1\nc0-scriptName=" + script
				+ "\nc0-methodName=" + method + "\nc0-id=0\n");
		for (String line : lines)
			body.append(line).append('\n');
		body.append("batchId=0\n");
		return request("/dwr/call/plaincall/" + script + "." + method + ".dwr", null, "text/plain", body.toString()).body;
	}
}
