/*
 * Reads one servlet request into fields for the collaboration handlers, doing all the work in the
 * constructor so the getters only return stored values. It first makes sure the browser has a
 * client id cookie, creating one and adding it to the response if needed. Action, name and sid
 * then come either from the hand-split query string plus a newline-separated body for non-GET
 * requests, or from the servlet parameters for GET. Last it reads the collaboration, registration
 * and member cookies, and any exception is rethrown wrapped in BelroRiaException.
 */
package belroria.collab;

import belroria.BelroRiaException;
import belroria.BelroRiaUtilities;

import java.io.BufferedReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sb.util.SbUtilities;

/** Parser of all properties of servlet */
public class CollabMessageMainPropertyParser {
	
	int tutorId;
	String clientId;
	String cid;
	String actionType;
	String message;
	String userName;
	String locationJson;
	String pointerJson;
	String collabCookie;
	String loginInfo;
	String memberInfo;
	
	Map<String, String> parameters = new HashMap<String, String>();
	
	public CollabMessageMainPropertyParser(HttpServletRequest req, HttpServletResponse resp) throws BelroRiaException {
		try {
			clientId = BelroRiaUtilities.getCookie(req.getCookies(), "hm_client_id");
			// The literal text "null" counts as missing too; a new cookie uses path "/" so every
			// path sees it, and it lasts 365*24*3600 = 31,536,000 seconds.
			if(clientId == null || clientId.length() == 0 || clientId.equals("null")) {
				clientId = CollabManager.getInstance().createClientId();
				Cookie cookie = new Cookie("hm_client_id", clientId);
				cookie.setPath("/");
				cookie.setMaxAge(365*24*3600);
				resp.addCookie(cookie);
			}			
			String method = req.getMethod();
			
			if(!method.equals("GET")) {
				String queryString = req.getQueryString();
				
				Map<String, String> map = new HashMap<String,String>();
				// Pairs are split on "=" without URL-decoding, and a repeated key keeps its last
				// value.
				for(String p: queryString.split("&")) {
					map.put(SbUtilities.getToken(p, 1, "="), SbUtilities.getToken(p, 2, "="));				
				}
				actionType = map.get("action");
				userName = map.get("name");
				tutorId = SbUtilities.getInt(map.get("sid"));
				
				/* parse request body */
				/* 3 json body parts are separated by LF */
				StringBuffer dataBuff = new StringBuffer();			
				Reader r = req.getReader();
				BufferedReader br = new BufferedReader(r);
				char buffer[] = new char[2048];
				int read = 0;
				// Reads the whole body in 2048-char chunks until the reader returns -1.
				while((read = br.read(buffer,0,buffer.length)) > -1) {
					dataBuff.append(buffer,0,read);
				}
				String postedData = dataBuff.toString();
				if(postedData != null && postedData.length() > 0) {
					// The first line becomes the location and the second the pointer, with the
					// rest as the message; for "a\nb\nc" the pointer substring is "\nb" and the
					// message "\nc", which strip to "b" and "c". With only one newline, the
					// pointer and message stay null, and with none all three stay null.
					int pos = postedData.indexOf("\n");
					if(pos> -1) {				
						locationJson = stripNewLines(postedData.substring(0,pos));
						int pos2 = postedData.indexOf("\n",pos+1);
						if(pos2 > -1) {					
							pointerJson = stripNewLines(postedData.substring(pos,pos2));
							message = stripNewLines(postedData.substring(pos2));					
						}
					}
				}
			} else {
				// Only this branch fills parameters, so after a non-GET request getParameterValue
				// always returns null.
				parameters.putAll(req.getParameterMap());
				
				tutorId = SbUtilities.getInt(req.getParameter("sid"));
				actionType = req.getParameter("action");
				userName = req.getParameter("name");
				String li = req.getParameter("locationInfo");
				locationJson = li != null ? URLDecoder.decode(li,"UTF-8"):null;
			}
			
			/* sets collaboration cookie and login info from the browser */
			collabCookie = BelroRiaUtilities.getCookie(req.getCookies(), "hm_collaboration");
			// An empty cookie becomes "{}" before it is decoded.
			if (collabCookie.length() == 0) {
				collabCookie = "{}";
			}
			collabCookie = URLDecoder.decode(collabCookie,"UTF-8");
			loginInfo = BelroRiaUtilities.getCookie(req.getCookies(), "belroria_registration");
			
			// if userName is not provided in the parameters, then extract it from collab cookie
			if (userName == null) {
				// Falls back to the text before the first space of the decoded collaboration
				// cookie.
				userName = SbUtilities.getToken(collabCookie, 1, " ");
			}
			
			memberInfo = BelroRiaUtilities.getCookie(req.getCookies(), "hm_club_info");
		} catch(Exception e) {
			throw new BelroRiaException(e,"Error while parsing data");
		}
	}
	
	public String getCollaborationCookie() {
	    return this.collabCookie;
	}

    /**
     * Removes at most one trailing newline and then one leading newline; inner newlines stay.
     */
    private String stripNewLines(String s) {
		s = s.replaceAll("\n$","");
		return s.replaceAll("^\n","");
	}
	public String getMessage() {
    	return message;
        
    }

	public String getLocationJson() {
    	return locationJson;
        
    }

	public String getPointerJson() {
    	return pointerJson;
        
    }

	public int getTutorId() {
	 	return tutorId;
	}

	public String getClientId() {
	 	return clientId;
	}

	public String getActionType() {
		return actionType;
	}

	public String getParameterValue(String param) {
		Object v = parameters.get(param);
		if(v != null) {
			// Servlet parameter map values are String arrays, so only the first value of a
			// repeated parameter is returned.
			return ((String[])v)[0];
		}
		return null;
	}

    public String getUserName() {
        return userName;
    }

	public String getLoginInfo() {
		return loginInfo;
	}
	
	public String getMemberInfo() {
		return memberInfo;
	}

	public void setMemberInfo(String memberInfo) {
		this.memberInfo = memberInfo;
	}
    
}
