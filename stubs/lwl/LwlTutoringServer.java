/* Stand-in for the LWL (instantmathhelp.com) live-tutoring server, which cannot be had here:
 * written from the calls of belroria.lwl.LWLIntegrationManager.  A plain replacement on this
 * machine: it keeps the registered students in memory, declines every purchase (no card is
 * ever charged, no minutes are ever sold) and answers the tutor-session pages with what it was
 * sent.  No tutor is behind it. */
package lwl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.common.ServerStreamConnection;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcStreamServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * XML-RPC API at /api/ (isStudentActive, registerStudent, purchasePricePlan,
 * getRemainingMinute, unregisterStudent; one struct parameter, a struct answer with
 * Status 1 for success) and the session pages /IMHMap/ and /USignIn/.
 * Run: lwl.LwlTutoringServer [port] (default 8097); the settings lwl_api_url and
 * lwl_tutor_url point at it.
 */
public class LwlTutoringServer {

	/** the registered student numbers */
	final Set<String> students = new HashSet<String>();
	final Set<String> inSession = new HashSet<String>();
	HttpServer http;

	public synchronized Map<String, Object> call(String method, Map<String, Object> p) {
		String number = (String) p.get("PLStudentNumber");
		if (p.get("SecurityKey") == null || number == null)
			return answer(0, "SecurityKey and PLStudentNumber are required");
		boolean registered = students.contains(number);
		if (method.equals("registerStudent")) {
			if (registered)
				return answer(0, "Student " + number + " already exists");
			if (p.get("Email") == null || p.get("NameFirst") == null)
				return answer(0, "Email and NameFirst are required");
			students.add(number);
			return answer(1, "Student " + number + " registered");
		}
		if (!registered)
			return answer(0, "Student " + number + " is not registered");
		if (method.equals("isStudentActive")) {
			Map<String, Object> a = answer(1, "OK");
			a.put("isActive", inSession.contains(number));
			return a;
		}
		if (method.equals("getRemainingMinute")) {
			Map<String, Object> a = answer(1, "OK");
			a.put("RemainingMinute", 0); // no minutes: every purchase is declined
			return a;
		}
		if (method.equals("purchasePricePlan"))
			return answer(0, "Purchase declined: this stand-in takes no payments");
		if (method.equals("unregisterStudent")) {
			students.remove(number);
			inSession.remove(number);
			return answer(1, "Student " + number + " unregistered");
		}
		return answer(0, "Unknown method " + method);
	}

	static Map<String, Object> answer(int status, String message) {
		Map<String, Object> a = new HashMap<String, Object>();
		a.put("Status", status);
		a.put("StatusMessage", message);
		return a;
	}

	/** The session page: the student (or school) and the content with its direction. */
	synchronized String sessionPage(String path, Map<String, String> q) {
		String who;
		if (path.startsWith("/USignIn")) {
			who = "School " + q.get("School") + ": sign in";
		} else {
			String number = q.get("PLStudentNumber");
			if (!students.contains(number))
				return null;
			inSession.add(number);
			who = "Student " + number + ": " + q.get("Action");
		}
		return "<html><body><h1>Tutoring session</h1><p>" + esc(who) + "</p><p>Content: " + esc(q.get("ContentURL"))
				+ "</p><p>Direction: " + esc(q.get("ContentDirection")) + "</p></body></html>";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public void start(int port) throws IOException {
		final XmlRpcStreamServer rpc = new XmlRpcStreamServer() {
		};
		rpc.setHandlerMapping(new XmlRpcHandlerMapping() {
			public XmlRpcHandler getHandler(final String name) {
				return new XmlRpcHandler() {
					@SuppressWarnings("unchecked")
					public Object execute(XmlRpcRequest req) throws XmlRpcException {
						if (req.getParameterCount() != 1 || !(req.getParameter(0) instanceof Map))
							throw new XmlRpcException("one struct parameter expected");
						return call(name, (Map<String, Object>) req.getParameter(0));
					}
				};
			}
		});
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/api", new HttpHandler() {
			public void handle(final HttpExchange ex) throws IOException {
				try {
					ex.getResponseHeaders().set("Content-Type", "text/xml");
					rpc.execute(new XmlRpcHttpRequestConfigImpl(), new ServerStreamConnection() {
						public InputStream newInputStream() {
							return ex.getRequestBody();
						}
						public OutputStream newOutputStream() throws IOException {
							ex.sendResponseHeaders(200, 0);
							return ex.getResponseBody();
						}
						public void close() {
							ex.close();
						}
					});
				} catch (XmlRpcException e) {
					ex.sendResponseHeaders(500, -1);
				} finally {
					ex.close();
				}
			}
		});
		HttpHandler page = new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> q = new HashMap<String, String>();
				String query = ex.getRequestURI().getRawQuery();
				for (String kv : (query == null ? "" : query).split("&")) {
					int i = kv.indexOf('=');
					if (i > 0)
						q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
				String html = sessionPage(ex.getRequestURI().getPath(), q);
				byte[] body = (html != null ? html : "Student is not registered").getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
				ex.sendResponseHeaders(html != null ? 200 : 404, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		};
		http.createContext("/IMHMap", page);
		http.createContext("/USignIn", page);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8097;
		new LwlTutoringServer().start(port);
		System.out.println("LWL tutoring stand-in on http://localhost:" + port + "/api/");
	}
}
