package belroria.servlet;

import belroria.BelroRiaExceptionUserUnknown;
import belroria.BelroRiaLogger;
import belroria.BelroRiaProperties;
import belroria.crypto.Base64;
import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.BelroRiaSubscriberLoginInfo;
import belroria.subscriber.BelroRiaSubscriberManager;
import belroria.util.geolocation.GeoLocationChecker;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Login servlet: validates the subscriber account, sets the login cookies
 *  and redirects; also handles the encarta link listing and partner (hmreg) ids.
 *  
 */

public class Login extends HttpServlet {

    /**
     * Read once when the class loads. The legacy targets below are built from it.
     */
    static String ld=BelroRiaProperties.getInstance().getStaticLibraryDir();
    
    private final static Logger logger = LoggerFactory.getLogger(Login.class);

    /** How long cookie is good for in seconds (one week)
     */
    static int SEC_IN_ONE_WEEK = 60 * 60 * 24 * 7;
    
	/**
	 * Maps old subject page paths to library pages. Only an exact path match is replaced. It also
	 * drives the encartainfo link list.
	 */
	static String [][] __legacyMap = {
		{"/home2/subjects/courses1to3.html",ld + "/middlemathseries-library.html"},
		{"/home2/subjects/prealgebra.html",ld + "/pre-algebra-library.html"},
		{"/home2/subjects/algebra.html",ld + "/algebra1-library.html"},
		{"/home2/subjects/algebra2.html",ld + "/algebra2-library.html"},
		{"/home2/subjects/geometry.html",ld + "/geometry-library.html"},
		{"/home2/subjects/trigonometry.html",ld + "/trigonometry-library.html"},
		{"/home2/subjects/precalculus.html",ld + "/precalculus-library.html"},
		{"/home2/subjects/calculus.html",ld + "/calculus-library.html"},
		{"/home2/subjects/college_algebra.html",ld + "/collegealgebra-library.html"}
	};   	
	
	/**
	 * Shared lock: subscriber lookup and cookie setting run one login at a time.
	 */
	static String hold="";
	
	/**
	 * Validate input login code (HMID), or the partner key given by hmreg,
	 * set the subscriber cookies and redirect to the requested content.
	 * 
	 * <p>Expected input parameters: hmid - the login code to validate;
	 * content - optional page to go to after login (legacy pages are
	 * mapped to library resources)
	 * 
	 */
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("in service()");
			}

			// Turns off caching so that check and login replies are never reused.
			response.setHeader("Cache-Control", "no-cache");
			response.setDateHeader("Expires", 0);
			response.setHeader("Pragma", "No-cache");
			
			/** check and/or refresh request
			 */
			String refreshAction = request.getParameter("action");
		    // An empty action counts as absent, so the request ends in a redirect rather than
		    // "REFRESH".
		    if (refreshAction != null && refreshAction.length() == 0) {
		        refreshAction = null;
			}

		    
			boolean currentInfoIsStale = true;
			// action=check with a cookie that still matches answers "OK" and stops. Otherwise a
			// full login follows and ends with "REFRESH".
			if (refreshAction != null && refreshAction.equals("check")) {
			
				currentInfoIsStale = checkLoginInfoNeedsRefreshing(request);
				
				if (!currentInfoIsStale) {
					response.getWriter().write("OK");
					response.getWriter().flush();
					return;
				}
			}

			// special request to have all encarta id's printed out
			if (request.getParameter("encartainfo") != null) {
				response.setContentType("text/html");
				printEncartaInfo(response.getWriter());
				return;
			}

			BelroRiaProperties.getInstance();
			
			/**
			 * Check the authorization code.
			 */
			String id = request.getParameter("hmid");
			
			// Without hmid, both hmreg and key are required, and the id is built from the partner
			// key.
			if (id == null) {			
				String hmreg = request.getParameter("hmreg");	
				if (hmreg == null)
					throw new Exception("'hmid' must be specified");
				String key = request.getParameter("key");
				if(key == null)
				    throw new Exception("hmreg must have an associated key");
				
				String timeZoneCode = request.getParameter("location");	
				String type = request.getParameter("type");	
				id = createOrReuseTrialId(hmreg, key, timeZoneCode, type);	
			}
			// createOrReuseTrialId returns null for an unknown hmreg.
			if (id == null)
                throw new Exception("id must be set");
			
			synchronized (hold) {
				if (logger.isDebugEnabled()) {
					logger.debug("in synchronized block");
				}

				if (id != null) {
				    // Lookup order: school id/password first, then email with pwd when pwd is
				    // given, then plain id only when byid is present.
				    BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriberSchoolByIdPassword(id);
		            if (sub == null) {
		                String pwd = request.getParameter("pwd");
		                if (pwd != null) {
		                    sub = BelroRiaSubscriberManager.findSubscriberByEmailPassword(id, pwd);
		                } else if (request.getParameter("byid") != null) {
		                    sub = BelroRiaSubscriberManager.findSubscriber(id);
		                }
		                if (sub == null) {
		                    throw new Exception("Subscriber account was not found");
		                }
		            }
		            
		            if (!sub.isValid()) {
		                throw new Exception("Subscriber is not currently valid");
		            }
		            
		            boolean geoLocOK = true;
                    // The geo check runs only when the account's flag is "Y". The flag must not be
                    // null here.
                    if (sub.getCheckGeoLocation().equals("Y")) {
                        String ipAddr = request.getRemoteAddr();
                        geoLocOK = GeoLocationChecker.isIPAddressOKForAccount(ipAddr, sub);
                    }
                    if (!geoLocOK) {
                        throw new Exception("geo location check failed");
                    }
		            
		            /** set the cookies
		             */
		            setSubscriberCookies(request, response, sub);    
		            
				} // end: if hmId !=null
			} // end: synchronize block
			
			/**
			 * If a page was requested, then redirect there after successful
			 * login.
			 */
			String pageTo = request.getParameter("content");
			// Only single-slash local paths are accepted. Null, empty or any other value goes to
			// /index.html, so the redirect stays on this site.
			if (pageTo == null || pageTo.length() == 00 || !isLocalPath(pageTo)) {
				pageTo = "/index.html";
			} else {
				
				// check for legacy content, the replace with library resource
				for (int i = 0; i < __legacyMap.length; i++) {
					if (pageTo.equals(__legacyMap[i][0])) {
						pageTo = __legacyMap[i][1];
						break;
					}
				}
			}

			/** 
			 * Special check on login. If this is a login to see if the local data needs
			 * refreshing, then tell the caller that it needs to refresh current
			 * page, else send to the requested page
			 */
			if (refreshAction != null) {
				response.getWriter().write("REFRESH");
				response.getWriter().flush();
			} else {
				BelroRiaLogger.logMessage("login", "info", "Content: " + pageTo);
				response.sendRedirect(pageTo);
			}
		} catch (BelroRiaExceptionReturnToReferrer hmerf) {
			/**
			 * This error is just returning to referring page. Not an error
			 * condition
			 */
			String referrer = request.getHeader("Referer");
			// With no Referer header the user goes to the home page.
			if (referrer == null) {
				referrer = "/index.html";
			}
			response.sendRedirect(referrer);
		} catch (Throwable purExcep) {
			// Any other failure, Errors included, forwards to login_fail.html with the throwable
			// under the JSP exception attribute.
			BelroRiaLogger.logMessage("login", "error", "Error logging in");
			request.setAttribute("javax.servlet.jsp.jspException",
					purExcep);
			
			
			javax.servlet.RequestDispatcher rd =
				request.getRequestDispatcher("/login_fail.html");
			rd.forward(request, response);

			
		}
	}
	
	/** True if the page is a path on this site (starts with a single '/').
	 */
	private static boolean isLocalPath(String page) {
		// Whitespace and control characters are stripped first, so "/\t/host" becomes "//host" and
		// is rejected.
		String p = page.replaceAll("[\\s\\p{Cntrl}]", "");
		// "//" and "/\" are rejected because browsers can read them as a path to another host.
		return p.startsWith("/") && !p.startsWith("//") && !p.startsWith("/\\");
	}
	
	/**
	 * Put the subscriber login info and id in cookies and set into payload.
	 *  
	 * @param request
	 * @param response
	 * @param sub Subscriber account used to make cookies
	 * @throws Exception
	 */
	public static void setSubscriberCookies(HttpServletRequest request, HttpServletResponse response, BelroRiaSubscriber sub) throws Exception {
		
		// An invalid subscriber gets no cookies and no error.
		if (sub.isValid()) {

	        BelroRiaSubscriberLoginInfo loginInfo = BelroRiaSubscriberLoginInfo.createFrom(sub);
	        
	        String accountCookieJson = loginInfo.toJson();
	        
	        // The JSON is Base64-encoded and then URL-encoded, because Base64's '+', '/' and '='
	        // are not allowed raw in a cookie value.
	        String code64 = Base64.encodeBytes(accountCookieJson.getBytes());
            String codeEscaped = URLEncoder.encode(code64,"UTF-8");	        
	        
	        Cookie testC = new Cookie("hm_account", codeEscaped);
            testC.setPath("/");
            // Both cookies cover the whole site ("/") and last one week, 604800 seconds.
            testC.setMaxAge(SEC_IN_ONE_WEEK);
            response.addCookie(testC);
            
            /** Separate cookie holding just the subscriber id
             */
            Cookie cookieRegId = new Cookie("belroria_registration", sub.getId());
            cookieRegId.setPath("/");
            cookieRegId.setMaxAge(SEC_IN_ONE_WEEK);
            response.addCookie(cookieRegId);
            
            BelroRiaLogger.logMessage("login", "info", "Auto login: " + loginInfo);
			
		}
	}
	
	/**
	 * Build the id for a partner login (hmreg "nt"): key prefix + "_" + key.
	 * The subscriber must already exist.
	 * 
	 * @param hmreg
	 * @param type
	 * @return the id, or null if hmreg is not a known partner
	 * @throws Exception
	 */
	private String createOrReuseTrialId(String hmreg, String key, String timeZoneCode, String type) throws Exception {

		String id=null;
		
		if(hmreg != null && hmreg.equalsIgnoreCase("nt")) {
			HmDemoOwner owner = new HmDemoOwner("Demopartner","nt");
			
			// An empty key sends the user back to the referring page instead of the failure page.
			if(key == null || key.length() == 0)
			    throw new BelroRiaExceptionReturnToReferrer("Demopartner key is null, security exception");
			
			// need to just log into the partner user account
			id = owner.getKey_prefix() + "_" + key;
			
			try {
			    // An unknown partner id propagates as BelroRiaExceptionUserUnknown and ends at the
			    // login failure page.
			    BelroRiaSubscriberManager.findSubscriber(id);
			    return id;
			} catch (BelroRiaExceptionUserUnknown e) {
			    throw e;
			}
		}
		
		return null;
	}
	
	/**
	 * Write a list of login links for each encarta id and each legacy
	 * content page.
	 * 
	 * @param pw
	 * @throws Exception
	 */
	private void printEncartaInfo(PrintWriter pw) throws Exception {
		
		String [] encartaIds = {
				"encartaOnline",
				"encartaAcademic",
				"encartaCd"
		};
		pw.append("<html><body>\n");
		
		for(int x=0;x<encartaIds.length;x++) {
			for (int i = 0; i < __legacyMap.length; i++) {
				// Links use the legacy paths, so each one goes through the legacy mapping on
				// login.
				String sout = "/login?hmid=" + encartaIds[x] + "&content=" + __legacyMap[i][0];
				pw.write("<a href='" + sout + "'>" + sout + "</a><br/>");
			}
			pw.write("<br/>");
		}
		pw.append("</body></html>\n");
	}
	
	/** Check whether the current id (if any) in the cookies out there still is valid 
	 * and is active.
	 * 
	 * @return TRUE if info needs refreshing locally (or never logged in before)
	 * @throws Exception
	 */
	private boolean checkLoginInfoNeedsRefreshing(HttpServletRequest request) throws Exception {

		try {
			
		    /* fetch current info from cookie
		     */
			BelroRiaSubscriberLoginInfo subCur = BelroRiaSubscriberLoginInfo.getLoginInfoFromCookie(request);
			
			boolean isStaleRetVal = true;
			// No cookie at all counts as stale.
			if (subCur != null) {
				BelroRiaSubscriberLoginInfo subNew = BelroRiaSubscriberLoginInfo.createFrom(BelroRiaSubscriberManager
								.findSubscriber(subCur.getAccessCode()));
				// Stale whenever the cookie's info differs from info freshly built from the stored
				// account.
				isStaleRetVal = !subCur.equals(subNew);
				System.out.println("old: " + subCur + ", new: " + subNew);
			} 
			
			BelroRiaLogger.logMessage("login", (subCur != null ? subCur.getAccessCode() : "not logged in") + " stale check: ", ""
					+ isStaleRetVal);
			return isStaleRetVal;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}	
}
