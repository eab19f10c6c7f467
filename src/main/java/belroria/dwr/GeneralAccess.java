/*
 * Serves calls from a browser client, reading the caller's request through the DWR web context
 * where it needs it, and answers with plain strings, HTML fragments or JSON rather than letting
 * errors escape. The methods cover promotion sign-ups, index searches rendered through Velocity
 * templates, book lookups against BOOKINFO, login, password mail, comment saving and two sign-up
 * flows, while account lookups are handed to SubscriberDelegate. Each database call borrows its
 * own pooled connection and releases it in a finally block, so calls share nothing but the logger.
 * getSearchBooks builds one WHERE clause and reuses it for up to three queries, with
 * initPreparedStatement binding values in the order the clause was built.
 */
package belroria.dwr;

import belroria.BelroRiaException;
import belroria.BelroRiaExceptionUserUnknown;
import belroria.BelroRiaProperties;
import belroria.BelroRiaUtilities;
import belroria.crypto.Base64;
import belroria.paypal.smartthinking.SmartThinkingPurchase;
import belroria.search.HMIndexSearcher;
import belroria.search.Hit;
import org.json.JSONArray;
import belroria.subscriber.BelroRiaExceptionLogin;
import belroria.subscriber.BelroRiaExceptionPurcaseException;
import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.BelroRiaSubscriberLoginInfo;
import belroria.subscriber.BelroRiaSubscriberManager;
import belroria.subscriber.PurchasePlan;
import belroria.subscriber.service.BelroRiaSubscriberService;
import belroria.util.HMConnectionPool;
import belroria.util.VelocityTemplateClassPathManager;
import belroria.util.geolocation.GeoLocationChecker;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.logger.SbLogger;

/**
 * Holds no mutable fields; the logger is its only field, so calls do not depend on one another.
 */
public class GeneralAccess {
	Logger _logger = LoggerFactory.getLogger(GeneralAccess.class);
	
	/**
	 * Five placeholders, bound in addPromotionEmail in this column order; the date and email key
	 * come from the server, not the caller.
	 */
	private static final String promoSql = "INSERT INTO PROMOTION_SIGNUP" +
		"(email, subscriber_id, promo_type, date_created, email_key)" +
		"VALUES(?,?,?,?,?)";
	
	/**
	 * Add a subscriber's email address to the promotion table.
	 * 
	 * @return the email key stored with the address, or "error"
	 */
	public String addPromotionEmail(String email, String hmid, String type) {
		if (_logger.isDebugEnabled()) _logger.debug("+++ addPromotionEmail(): email, hmid, type: " + email + ", " + hmid + ", " + type);
		// Stays "error" if getting the connection, preparing the statement or computing the key
		// fails, since the key is assigned only after those steps.
		String result = "error";
		PreparedStatement ps = null;
		Connection conn = null;
		try {
			conn = HMConnectionPool.getConnection();
			ps = conn.prepareStatement(promoSql);
			// The key is assigned before the insert runs, so if the insert itself fails the key is
			// still returned even though no row was written.
			result = obtainEmailKey(email);
            ps.setString(1,email);
            ps.setString(2,hmid);
            ps.setString(3,type);
            // java.sql.Date built from the current millis, so the column gets the server's current
            // date.
            ps.setDate(4,new Date(System.currentTimeMillis()));
            ps.setString(5,result);
            ps.execute();
		} catch (Exception e) {
			_logger.error("### addPromotionEmail(): ", e);
		} finally {
			// No result set is passed because this method only inserts.
			SqlUtilities.releaseResources(null, ps, conn);
		}
        return result;
	}
	
	// solution view count for hmid
	public String getSolutionViewsCount(String hmid) {
		// Returns whatever string SubscriberDelegate produces, including its "error" value;
		// nothing is caught here.
		return SubscriberDelegate.getSolutionViewsCount(hmid);
	}

	// linked account for hmid
	public String getLinkedAccount(String hmid) {
		return SubscriberDelegate.getLinkedAccount(hmid);
	}

	// account info for hmid
	public String getAccountInfo(String hmid) {
		return SubscriberDelegate.getAccountInfo(hmid);
	}

	/**
	 * Update an account with one of the fields (assuming it is a field that may be updated).
	 */
	public String updateAccount(String key,String value, String hmid) {
		return SubscriberDelegate.updateAccount(key, value, hmid);
	}

	/** Return search hits for INMH.
	 * 
	 * @param searchFor The term being searched for
	 * @return The hits
	 */
	public String[] getSearchHits(String searchFor) {
		try {		
			// Searches the "inmh" index; each hit is rendered separately below.
			Hit []hit = HMIndexSearcher.getInstance().searchFor("inmh",searchFor);		
					
			// Sized to the hit count so ret[i] lines up with hit[i]; no hits give an empty array.
			String []ret = new String[hit.length];
			VelocityTemplateClassPathManager vtm = VelocityTemplateClassPathManager
					.getInstance();	
			// One map is reused, and the "hit" key is overwritten each pass, so each template call
			// sees only the current hit.
			Map<String, Hit> map = new HashMap<String, Hit>();
			for(int i=0;i<hit.length;i++) 
			{				
				map.put("hit", hit[i]);
				ret[i] = vtm.processTemplate("belroria/resources/velocity/inmh_hits_dwr.vm", map);
			}
			return ret;
		}
		catch(Exception e ) {
			// On any failure the caller gets null, not an empty array.
			SbLogger.postMessage(e);		
			return null;
		}
	}
	
	/** Return search hits for a book search. 
	 * 
	 * @param searchFor One of the search parms (category, publisher, title, author)
	 * @return Search results
	 */
	public String getSearchHitsBooks(String searchFor) {
		try {
			// Null or empty input returns "" without touching the index.
			if (searchFor == null || searchFor.length() == 0)
				return "";
			
			/** add a trailing wild card to the search term */
			if (searchFor != null && searchFor.length() > 0) {
				// Appends a trailing wildcard, e.g. "alg" becomes "alg*", so terms that start with
				// the input also match.
				searchFor = searchFor + "*";
			}
		
			Hit []hit = HMIndexSearcher.getInstance().searchFor("book",searchFor);		
					
			StringBuffer sBuffer = new StringBuffer();
			
			VelocityTemplateClassPathManager vtm = VelocityTemplateClassPathManager
					.getInstance();	
			Map<String, Hit> map = new HashMap<String, Hit>();
			// The rows are wrapped in a table even when there are no hits, which gives
			// "<table></table>".
			sBuffer.append("<table>");
			for(int i=0;i<hit.length;i++) 
			{				
				map.put("hit", hit[i]);
				sBuffer.append(vtm.processTemplate("belroria/resources/velocity/book_hits_dwr.vm", map));				
			}
			sBuffer.append("</table>");
			return sBuffer.toString();
		}
		catch(Exception e ) {
			SbLogger.postMessage(e);
			return null;
		}
	}
	
	
	/** Return search hits for videos. 
	 * 
	 * @param searchFor Search criteria
	 * @return Videos that are found
	 */
	public String getSearchHitsVideos(String searchFor) {
		try {
			if (searchFor == null || searchFor.length() == 0)
				return "";
			
			/** add a trailing wild card to the search term */
			if (searchFor != null && searchFor.length() > 0) {
				searchFor = searchFor + "*";
			}
		
			Hit []hit = HMIndexSearcher.getInstance().searchFor("video",searchFor);		
					
			StringBuffer sBuffer = new StringBuffer();
			
			VelocityTemplateClassPathManager vtm = VelocityTemplateClassPathManager
					.getInstance();	
			Map<String, Hit> map = new HashMap<String, Hit>();
			// With zero hits a short message is returned in place of an empty list.
			if (hit.length > 0) {
				sBuffer.append("<ul class='videos'>");
				for(int i=0;i<hit.length;i++) 
				{				
					map.put("hit", hit[i]);
					sBuffer.append(vtm.processTemplate("belroria/resources/velocity/video_hits_dwr.vm", map));				
				}
				sBuffer.append("</ul>");
			} else {
				sBuffer.append("<b>No videos found</b>");
			}
			return sBuffer.toString();
		}
		catch(Exception e ) {
			SbLogger.postMessage(e);
			// A failure also yields readable text, so the client always gets a string to show.
			return "<b>No videos found!</b>";
		}
	}	
	

	
	/** Return search data for a set of book search criteria.
	 *  
	 * @param allData Are we getting all data or titles only? if True 
	 *        all data (i.e., titles, publishers & authors)
	 *        is obtained. 
	 * @param cat Category
	 * @param title Title
	 * @param publisher Publisher
	 * @param author Author
	 * @return Data found for search.
	 */
	public String getSearchBooks(boolean allData, String cat, String title, String publisher, String author) {
		Connection conn = null;
		PreparedStatement ps1 = null, ps2 = null, ps3 = null;
		ResultSet rs1 = null, rs2=null, rs3 = null;
		
		try {
			conn = HMConnectionPool.getConnection();
			
			// A value starting with "--" counts as no selection; unlike the other filters, the
			// category stays in the WHERE clause when blanked and is then matched against an empty
			// string.
			if (cat.startsWith("--"))
				cat = "";
			
			if (title == null || title.startsWith("--"))
				title = "";
			
			if (publisher == null || publisher.startsWith("--"))
				publisher = "";
			
			if (author == null || author.startsWith("--"))
				author = "";
			
			// sb2 is the shared FROM/WHERE/ORDER tail used by all three queries; "imagefile > ''"
			// keeps only rows with a non-empty image file name.
			StringBuilder sb1, 
			    sb2 = new StringBuilder(" FROM BOOKINFO where category = ? AND imagefile > '' ");
			
	
			sb1 = new StringBuilder("select distinct textcode, textname, imagefile ");
			
			// The flags record which optional clauses were added so initPreparedStatement binds
			// values in the same order: publisher, then title, then author.
			boolean havePublisher = false, haveTitle = false, haveAuthor = false;
			
			if (publisher.length() > 0) {
				sb2.append(" and publisher = ? ");
				havePublisher = true;
			}
			
			if (title.length() > 0) {
				sb2.append(" and textname = ? ");
				haveTitle = true;
			}
			if (author.length() > 0) {
				sb2.append(" and author = ? ");
				haveAuthor = true;
			}
			sb2.append(" order by loadorder");
			
			// obtain text code for the search
			if(_logger.isDebugEnabled())_logger.debug("+++ getSearchBooks(): textcode... sql: " + sb1 + sb2);
			 
			// Appending sb2 changes only sb1, so sb2 stays intact for the publisher and author
			// queries, and sb1 is rebuilt before each of them.
			ps1 = conn.prepareStatement(sb1.append(sb2).toString());
			// Example: publisher "Acme" and author "Smith" with no title give "category = ? and
			// publisher = ? and author = ?", bound as 1=cat, 2=Acme, 3=Smith.
			initPreparedStatement(ps1, cat, title, publisher, author,havePublisher, haveTitle, haveAuthor);				
				
			rs1 = ps1.executeQuery();
			
			List<String> listData = new ArrayList<String>();
			
			// Reused for every row; the three keys are overwritten each time before the template
			// runs.
			Map<String, String> map = new HashMap<String, String>();
			VelocityTemplateClassPathManager vm = VelocityTemplateClassPathManager.getInstance();
			String titleDivHtml = "";

			while(rs1.next()) {
				map.put("textcode", rs1.getString("textcode"));
				map.put("textname", rs1.getString("textname"));
				map.put("imagefile", rs1.getString("imagefile"));
				String html = vm.processTemplate("belroria/resources/velocity/book_search_title.vm", map); 
				// All rendered title rows are joined into a single HTML string.
				titleDivHtml += html;
			}
			// Every entry carries a one-letter prefix: one "T|" entry holds all the title HTML,
			// followed by one "P|" entry per publisher and one "A|" entry per author.
			listData.add("T|" + titleDivHtml);
			
			// The publisher and author queries run only when allData is true; otherwise ps2, ps3,
			// rs2 and rs3 stay null.
			if (allData) {
				// obtain publisher info
				sb1 = new StringBuilder("select distinct publisher ");
				if(_logger.isDebugEnabled())_logger.debug("+++ getSearchBooks(): publisher sql: " + sb1 + sb2) ;
					
				ps2 = conn.prepareStatement(sb1.append(sb2).toString());
				initPreparedStatement(ps2, cat, title, publisher, author,havePublisher, haveTitle, haveAuthor);				

				rs2 = ps2.executeQuery();
	
				while (rs2.next()) {
					listData.add("P|" + rs2.getString("publisher"));
				}
				
				// obtain author info
				sb1 = new StringBuilder("select distinct author ");
				if(_logger.isDebugEnabled())_logger.debug("+++ getSearchBooks(): author sql: " + sb1 + sb2);		
				ps3 = conn.prepareStatement(sb1.append(sb2).toString());
				initPreparedStatement(ps3, cat, title, publisher, author,havePublisher, haveTitle, haveAuthor);				
				
				rs3 = ps3.executeQuery();
							
				while (rs3.next()) {					
					listData.add("A|" + rs3.getString("author"));
				}	
			}
										
			// create JSON to return to client
			JSONArray json = new JSONArray(listData);
			// Produces a JSON array of strings, e.g. ["T|...","P|Acme","A|Smith"].
			String jsons = json.toString();
			return jsons;
		} catch(Exception e ) {
			SbLogger.postMessage(e);
			return null;
		} finally {			
			// The later statements are released first, and the connection is released last
			// together with the first statement.
			SqlUtilities.releaseResources(rs3, ps3, null);
			SqlUtilities.releaseResources(rs2, ps2, null);
			SqlUtilities.releaseResources(rs1, ps1, conn);
		}
	}

	/** Add dynamic where clause values as appropriate to the PS.
	 * 
	 * @throws SQLException
	 */
	private void initPreparedStatement(PreparedStatement ps, String cat,
			String title, String publisher, String author,
			boolean havePublisher, boolean haveTitle, boolean haveAuthor) throws SQLException {
			
		// The category is always parameter 1, because the base clause always contains "category =
		// ?".
		ps.setString(1, cat);

		// Post-increment gives each present filter the next slot, so no index is skipped or
		// reused.
		int index = 2;
		if(havePublisher) {
			ps.setString(index++, publisher);
		}
		if(haveTitle) {
			ps.setString(index++, title);
		}
		if(haveAuthor) {
			ps.setString(index++, author);
		}
	}

    /* call getSearchBooks with allData set to true */
	public String getSearchBooksAllData(String cat, String title, String publisher, String author) {
		return  getSearchBooks(true,cat,title,publisher, author);
	}
	/* call getSearchBooks with allData set to true */
	public String getSearchBooksTitlesOnly(String cat, String title, String publisher, String author) {
		return  getSearchBooks(true,cat,title,publisher, author);
	}
	

	
	/**
	 * Returns its argument unchanged.
	 */
	public String getEcho(String echo) {
		return echo;
	}

	public String getLoginInfo(String accessKeyOrEmail,String password, String strictGeoLocChk) 
	{
		String ret = "unknown";
		String id = accessKeyOrEmail;
		try {
			BelroRiaSubscriber sub = null;
			// An argument containing "@" is looked up as an email together with the password;
			// anything else goes down the access-key branch, which has the geo-location checks.
			if (accessKeyOrEmail != null && accessKeyOrEmail.indexOf("@") > -1)
				sub = BelroRiaSubscriberManager.findSubscriberByEmailPassword(accessKeyOrEmail, password);
			else {
				try {
					sub = null;
					if (sub == null)
						sub = BelroRiaSubscriberManager.findSubscriberSchoolByIdPassword(accessKeyOrEmail);
					
					boolean geoLocOK = true;
					if(_logger.isDebugEnabled()) {
						_logger.debug(String.format("+++ getLoginInfo(): checkGeoLocation: %s", sub.getCheckGeoLocation()));
					}
					String ipAddr = null;
					// The location is checked only when the subscriber's flag is "Y"; the address
					// is the remote address of the current DWR request.
					if(sub.getCheckGeoLocation().equals("Y")) {
					  WebContext ctx = WebContextFactory.get();
					  HttpServletRequest req = ctx.getHttpServletRequest();
					  ipAddr = req.getRemoteAddr();
					  geoLocOK = GeoLocationChecker.isIPAddressOKForAccount(ipAddr, sub);
					}
					// An account restriction on the address is reported first as
					// "acct-restriction". Otherwise the "geo-location" error is raised unless
					// strictGeoLocChk is given and is not "Y", so "N" lets the login continue
					// after a failed location check.
					if(!geoLocOK) {
						if(ipAddr != null && GeoLocationChecker.isRestrictedForAccount(ipAddr, sub)) {
							throw new BelroRiaExceptionLogin("acct-restriction: " + id);
						}
						if(strictGeoLocChk == null || strictGeoLocChk.equalsIgnoreCase("Y")) {
							throw new BelroRiaExceptionLogin("geo-location: " + id);
						}
					}
				}
				catch(BelroRiaExceptionUserUnknown uhm) {
					uhm.printStackTrace();
				}
				
			}
			
			// A missing or invalid subscriber becomes a BelroRiaExceptionLogin, which the outer
			// catch turns into "error: " plus its message.
			if(sub != null && sub.isValid()) {
				ret = BelroRiaSubscriberLoginInfo.createFrom(sub).toJson();
			}
			else {
				throw new BelroRiaExceptionLogin(id);
			}
		}
		catch(Exception e) {
			// Failures are logged at debug level only, and the message is returned to the caller.
			_logger.debug("login failed - id: " + id, e);
			ret = "error: " + e.getMessage();
		}
		return ret;
	}
	
	public String findPassword(String email) {
		String msg = "";
		try {
			// Only BelroRiaException is caught, and its message becomes the returned text.
			BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriberByEmail(email);
			sub.sendEmailConfirmation();
			msg = "Password has been sent.  Please check your spam folder.";
		} catch (BelroRiaException hme) {
			msg = hme.getMessage();
		}
		return msg;
	}

	/** If the email has an active Video Access Key in the SUBSCRIBERS table,
	 * mails all user info associated with the email to it.
	 * 
	 * @return a result message, or the error message on failure
	 */
	public String findPasswordAll(String email) {
		String msg = "";
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = HMConnectionPool.getConnection();
			
			// make sure the email has an active Video Access Key
			String sql = 
				"select count(*) from SUBSCRIBERS where student_email = ? " + 
				" and type = 'V' and status = 'A' and date_expire > now() ";
			ps = conn.prepareStatement(sql);
			ps.setString(1, email);
			rs = ps.executeQuery();
			// count(*) always yields exactly one row, so a single next() positions on it.
			rs.next();
			int vakCount = rs.getInt(1);
			// With no active 'V' row the exception message, starting "error:", becomes the
			// returned text through the catch below.
			if (vakCount == 0)
				throw new BelroRiaException("error:No Video Access Key for '" + email + "'");

			BelroRiaSubscriberManager.emailAllUserInfo(email);

			msg = "Your account information has been sent to '" + email + "'";
			
		} catch (Exception hme) {
			// Any exception's message is returned as the result text.
			msg = hme.getMessage();
		} finally {
			SqlUtilities.releaseResources(rs, ps, conn);
		}
		
		return msg;
	}
	
	/** Save comments send from the client.
	 * 
	 * @param txt Text of comment
	 * @param stats User stats (typically browser, etc)
	 * @param page location where comment comes from
	 * @param password password associated with user
	 * @param stateInfo Extra state info
	 */
	public void saveLoginComments(String txt, String stats, String page,
			                                                String password, String stateInfo) {		
		
        WebContext ctx = WebContextFactory.get();
        HttpServletRequest req = ctx.getHttpServletRequest();
		
        // Address of the client that made the current DWR request.
        String ipAddr = req.getRemoteAddr();
        
        StringBuilder sb = new StringBuilder();
        // stateInfo is prepended only when it is not blank.
        if(stateInfo != null && stateInfo.trim().length() > 0) {
          sb.append(stateInfo).append("; ");
        }
        sb.append("IP: [").append(ipAddr).append("]");
        String stateOrRegion = GeoLocationChecker.getStateOrRegionForIPAddress(ipAddr);
        sb.append("; State-Region: [").append(stateOrRegion).append("]");
        sb.append("; Password: [").append(password != null && password.length() > 0 ? "provided" : "none").append("]");
		// Stored with a null user.
		saveComments(txt, stats, page, null, sb.toString());
	}
	public void saveComments(String txt, String stats, String page, String user, String stateInfo) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = HMConnectionPool.getConnection();
		
			String sql = 
				"insert into SOLUTIONCOMMENTS_USER" +
				"(PROBLEMINDEX, COMMENTS, COMMENTDATE, USERINFO, BELRORIA_VERSION, COMMENTPAGE, COMMENTUSER, STATEINFO)" +
				"values"+
				"(?,?,?,?,?,?,?,?)";
			
			ps = conn.prepareStatement(sql);
			
			// The problem index is always stored as an empty string.
			ps.setString(1,"");
			// Text longer than 65535 chars is cut to 65519, and the 14-char marker brings it to
			// 65533, under the limit; null text throws here and is only logged.
			if (txt.length() > 65535) {
				// truncate to max. column size
				txt = txt.substring(0, 65519);
				txt += "[truncated...]";
			}
			ps.setString(2,txt);
			ps.setDate(3,new Date(System.currentTimeMillis()));
			ps.setString(4,stats);
			// Every row is stamped with the fixed version "2.0".
			ps.setString(5,"2.0");
			ps.setString(6,page);
			ps.setString(7,user);
			ps.setString(8, stateInfo);
			
			ps.execute();
		} catch (Exception e) {
			// Errors are logged at info level and swallowed, so the caller gets no signal of
			// failure.
			Logger log = LoggerFactory.getLogger(this.getClass());
			log.info("Error saving comments", e);
		} finally {
			SqlUtilities.releaseResources(null, ps, conn);
		}	
	}

	public String signupSmarthinking(HttpServletRequest request, Map formData) 
	{
		BelroRiaSubscriber sub = null;
	    try {
	    	BelroRiaProperties.getInstance();
	    	
	    	String ipOfCaller = request.getRemoteAddr();
	    	
	    	String firstName = (String)formData.get("first_name");
	    	String lastName = (String)formData.get("last_name");
	    	
	    	String email = (String)formData.get("parent_email");
	    	
	    	String cardholder_address1 = (String)formData.get("address1");
	    	String cardholder_address2 = (String)formData.get("address2");
            String cardholder_city = (String)formData.get("city");
            String cardholder_zip =(String)formData.get("zip"); 
            String cardholder_state = (String)formData.get("sel_state");
			String cardholder_country =(String)formData.get("cardholder_country");
			String ccType = (String)formData.get("sel_cardtype");
			String ccCvv2 = (String)formData.get("card_ccv2");			
			String cardNumber = (String)formData.get("card_number");
			String cardExpMonth = (String)formData.get("sel_card_expire_month");
			String cardExpYear = (String)formData.get("sel_card_expire_year");
			
	    	
	    	// Only the card number and last name are checked; a null expiry month or year makes
	    	// parseInt throw, and the catch reports it as "error:".
	    	if (cardNumber == null || lastName == null) {
            	throw new BelroRiaExceptionPurcaseException("Cardnumber and lastname must be specified");
            }
                 
			// Every purchase uses this fixed amount.
			String amount = "99.00";
		    	
		    SmartThinkingPurchase stp =
				new SmartThinkingPurchase(email, cardNumber, ccType,
						ccCvv2, Integer.parseInt(cardExpMonth),
						Integer.parseInt(cardExpYear), cardholder_country,
						cardholder_zip, cardholder_state,cardholder_address1, cardholder_address2,
						cardholder_city, firstName, lastName, "smarthinking_" + System.currentTimeMillis(), ipOfCaller, amount);
		    	
			SmartThinkingPurchase.UserPass userPass = stp.makePurchase();
			
			// On success the reply is "success:<user>|<password>".
			String ret =  "success:"+userPass.userName+"|"+userPass.password;
			return ret;
	   }
	    catch(Exception e) {
	    	Logger log = LoggerFactory.getLogger(this.getClass());
	    	log.info("Error creating new account", e);
	    	try {
	    		sub.addComment(e.getMessage());
	      	}
	    	catch(Exception ee) {
	    		log.info("Error adding comment", ee);
	      	}
	    	// Any failure is reported as "error:" plus the exception message.
	    	return "error:" + e.getMessage();
	    }
	}

	public String signupTi(HttpServletRequest request, Map<String,String> formData, String type) 
	{
		try {
			String planName = "";
			String comment = "";
			// The type picks the plan and comment; any other value returns an error right away,
			// and a null type throws and is reported through the catch.
			if(type.equals("student")) {
				planName = "TYPE_TI_SPECIAL";
				comment = "TI student special";
			}
			else if(type.equals("teacher")) {
				planName = "TYPE_TI_SPECIAL_TEACHER";
				comment = "TI teacher special";
			}
			else {
				return "error:unknown signup type";
			}
			// The referrer comes from the "hm_referrer" cookie and is stored on the subscriber
			// below.
			String hmreferrer = BelroRiaUtilities.getCookie(request.getCookies(), "hm_referrer");		
			String name = formData.get("first_name");
			String email = formData.get("parent_email");
			String zip = formData.get("zip");
			String type_school = formData.get("sel_school_type");
			PurchasePlan plan = new PurchasePlan(planName);
			List<PurchasePlan> list = new ArrayList<PurchasePlan>();
			list.add(plan);
			BelroRiaSubscriber sub = BelroRiaSubscriberManager.newSubscriber("TI", name, "", "", email,
						zip, "", "", comment, type_school, "X");
			
			// A solution service plan is added to every new account as well as the TI plan.
			sub.addService(new BelroRiaSubscriberService(), new PurchasePlan("TYPE_SERVICE_SOLUTION"));
			sub.setReferrer(hmreferrer);
			// The new subscriber's id is the value returned to the caller as its password.
			String password = sub.getId();
			// Called last, after the service and referrer are set, with the single TI plan.
			sub.registrationComplete(list);
			return "ok:" + password;
		}
		catch(Exception e) {
			_logger.info("Error signing up TI special account", e);
			return "error:" +e.getMessage();
		}
	}
	
    /** Obtain "email key" used in addPromotionEmail().
     *
     * @param email The email associated with the key
     * @return An opaque key based on base64 encoding the email.
     */
	private String obtainEmailKey(String email) {
		// Base64 of the email's bytes in the platform default charset; a null email throws here,
		// and addPromotionEmail catches it.
		String emailKey = Base64.encodeBytes(email.getBytes());
		if (_logger.isDebugEnabled()) _logger.debug("+++ obtainEmailKey(): emailKey: " + emailKey);
		return emailKey;
	}



}
