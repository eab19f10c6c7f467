package belroria.collab;

import belroria.BelroRiaLogger;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sb.util.SbUtilities;

public class CollabChatServlet extends HttpServlet {
	/** GET request to redirect to a collab/chat session
	 *  Find the session id and redirect to a tutoring center
	 *  which can connect with it.
	 *  
	 *  Use ^name= and ^admin= query params to control admin 
	 *  privileges and required user name
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// The last path segment is the session key. For example, "/collab/1234" gives sid 1234. A
		// non-numeric key such as "demo" gives sid 0 and falls through to the key lookup.
		String []pathParts = req.getRequestURI().split("/");
		String humanKey = pathParts[pathParts.length-1];
		int sid = SbUtilities.getInt(humanKey);
		try {
			CollabSession collabSession=null;
			String userName = req.getParameter("user");
			if (sid == 0) {
				// is it the 'demo' session?
				if (humanKey.equals("demo")) {
					collabSession = createNewDemoSession(userName);						
				}
				else {					
					collabSession = CollabSession.lookupSession(humanKey);
				}
			}
			else {
				collabSession = new CollabSession(sid);
			}
			
			// here we have a valid sid
			
			CollabSession.CollabSessionData collabData = collabSession.getSessionLocationInfo();
			collabData.setUser(userName);
						
			// The JSON is URL-encoded so its quotes and braces are legal in a cookie value. Path
			// "/" makes the cookie visible to the page the redirect lands on.
			Cookie userCookie = new Cookie("hm_chat_load", URLEncoder.encode(collabData.getJson()));
			userCookie.setPath("/");
			resp.addCookie(userCookie);
			
			String url = collabData.getUrl();

			String args = "";
			
			String admin = req.getParameter("admin");
			if (admin != null) {
				args += "admin=" + admin;
			}
			
			String name = req.getParameter("name");
			if (name != null) {
				if (args.length() > 0) {
					args += "&";
				}
				args += "name=" + name;
			}

			// A '?' is added only when there is at least one parameter. For example, admin=1 and
			// name=x give "?admin=1&name=x".
			args = args.length()>0 ? "?" + args : "";
			
			// add 'hashtag' (#pid=0-0-0) if pid is available
			String solution="";
			// The pid goes in the fragment, so the browser sees it but it is never sent back to
			// the server.
			if (collabData.getPid() != null) {
				solution = "#pid=" + collabData.getPid();
			}
			
			resp.sendRedirect(url+args+solution);			
		} catch (Throwable e) {
			BelroRiaLogger.logMessage(e, "Could not redirect to collaboration session");
			req.getRequestDispatcher("/collab/session_not_found.html").forward(req, resp);			
		}
	}
	
	/**
	 * Builds a fresh session for this visitor, then adds the records of the shared "chat_demo_1"
	 * session to it.
	 */
	private CollabSession createNewDemoSession(String user) throws Exception {		
		String clientId = "";
		String id = "";
		String userName = user;
		String guid = "";
		int step = 0;
		
		String sessionName = CollabManager.getInstance().createNewCollabSession(clientId, id, userName, guid, step); 
		// createNewCollabSession returns "sid:humanKey", so index 1 is the human key.
		CollabSession collabSession = CollabSession.lookupSession(sessionName.split(":")[1]);
		
		CollabSession demoSession = CollabSession.lookupSession("chat_demo_1");
		collabSession.addRecords(demoSession);
		return collabSession;
	}
}
