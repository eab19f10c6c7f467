/*
 * Links Belroria subscribers to a remote tutoring service over XML-RPC, and builds the browser
 * links that open tutoring sessions. A subscriber id is first resolved to a student/school record
 * in the LWL_TUTORING table through getLwlIntegrationKey. Each remote call then fills one
 * parameter map with the plan number, the security key and the student number, wraps it in a
 * one-element list and sends it through executeXmlRpc. executeXmlRpc logs a masked copy of the
 * request and warns when Status is not the success value. A single shared instance, obtained from
 * getInstance, holds the XML-RPC client, which is configured once from the lwl_api_url property;
 * session links are built locally from lwl_tutor_url with no remote call.
 */
package belroria.lwl;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.lwl.context.LWLContext;
import belroria.lwl.context.LWLIntegrationContentFactory;
import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.BelroRiaSubscriberManager;
import belroria.subscriber.BelroRiaSubscriberSignupInfo;
import belroria.subscriber.PurchasePlan;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.util.SbUtilities;

public class LWLIntegrationManager {

	/**
	 * Created lazily by getInstance and then reused, so the XML-RPC client is configured only
	 * once.
	 */
	private static LWLIntegrationManager __instance;	

	/**
	 * Mutable holder for the student id, school id and account kind. It is filled from an
	 * LWL_TUTORING row or built by callers for a new account; the constructor declares Exception
	 * but only assigns fields.
	 */
	static public class LwlAccountInfo {
		/**
		 * getLwlIntegrationKey picks the kind from the account_type column: 1 gives single
		 * account, 2 gives multi account, and any other value, including 0, gives not-school.
		 */
		public enum SchoolType { TYPE_SCHOOL_SINGLE_ACCOUNT, TYPE_SCHOOL_MULTI_ACCOUNT, TYPE_NOT_SCHOOL }; 

		Integer studentId;
		Integer schoolId;
		SchoolType accountType;
		
		public LwlAccountInfo(SchoolType accountType, Integer studentId, Integer schoolId) throws Exception {
			this.accountType = accountType;
			this.studentId = studentId;
			this.schoolId = schoolId;					
		}

		public SchoolType getAccountType() {
			return accountType;
		}

		public void setAccountType(SchoolType accountType) {
			this.accountType = accountType;
		}

		public Integer getStudentId() {
			return studentId;
		}

		public void setStudentId(Integer studentId) {
			this.studentId = studentId;
		}

		public Integer getSchoolId() {
			return schoolId;
		}

		public void setSchoolId(Integer schoolId) {
			this.schoolId = schoolId;
		}
	}

	public enum LwlSourceApplication { BELRORIA, CATCHUP }
	
	/**
	 * The first call constructs the manager; every later call returns that same object.
	 */
	public static LWLIntegrationManager getInstance()
			throws BelroRiaException {
		if (__instance == null) {
			__instance = new LWLIntegrationManager();
		}
		return __instance;
	}

	
	/**
	 * Read once at class load, with the default used when the property is absent. logLwlXmlRpc
	 * appends the method name to it when logging.
	 */
	static final String LWL_SERVER_API = BelroRiaProperties.getInstance()
	.getProperty("lwl_api_url", "https://www.instantmathhelp.com/api/");
	
	/**
	 * Host prefix for session links; createTutorSessionUrl appends /USignIn/ or /IMHMap/ to it.
	 */
	static final String LWL_SERVER_TUTOR_SESSION = BelroRiaProperties.getInstance()
		.getProperty("lwl_tutor_url", "http://www.instantmathhelp.com");

	
	static final Logger __logger = LoggerFactory.getLogger(LWLIntegrationManager.class);

	/**
	 * Sent as PL in every remote call and in every session link.
	 */
	static final String LWL_PLAN_NUMBER		= "2";

	// LWL's private security key with us, do not reveal!
	static final String LWL_SECURITY_KEY = "YOUR_LWL_SECURITY_KEY";

	// Question Type
	public static final String CONTENT_TYPE_SOLUTION="solution";
	public static final String CONTENT_TYPE_VIDEO="video";
	public static final String CONTENT_TYPE_BOOKINDEX="bookindex";
	public static final String CONTENT_TYPE_REVIEW="review";
	

	/**
	 * Set up in the constructor and used by every remote call through executeXmlRpc.
	 */
	private XmlRpcClient _xmlRpc; 
	
	
	private LWLIntegrationManager() throws BelroRiaException {
		try {
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(LWL_SERVER_API));
			_xmlRpc = new XmlRpcClient();
			_xmlRpc.setConfig(config); 	
		} catch (Exception e) {
			__logger.error("Error while initializing LWLIntegrationManager", e);
		}
	}	
	
	/**
	 * Only the first matching row is read. ResultSet.getInt returns 0 for SQL NULL, so a missing
	 * lwl_id or school_id comes back as 0, not null, and a NULL account_type reads as 0, which
	 * gives TYPE_NOT_SCHOOL. When no row matches, a BelroRiaException is thrown.
	 */
	public LwlAccountInfo getLwlIntegrationKey( final String id ) throws BelroRiaException{
	
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			conn = HMConnectionPool.getConnection();

			String sql = "select * from LWL_TUTORING where subscriber_id = ?";

			ps = conn.prepareStatement(sql);
			ps.setString(1, id);
			rs = ps.executeQuery();

			if (rs.next()) {
				Integer studentNumber = rs.getInt("lwl_id");
				Integer schoolId = rs.getInt("school_id");
				LwlAccountInfo.SchoolType schoolType = null;
				
				switch (rs.getInt("account_type")) {
				case 1:
					schoolType = LwlAccountInfo.SchoolType.TYPE_SCHOOL_SINGLE_ACCOUNT;
					break;
				case 2:
					schoolType = LwlAccountInfo.SchoolType.TYPE_SCHOOL_MULTI_ACCOUNT;
					break;
				default:
					schoolType = LwlAccountInfo.SchoolType.TYPE_NOT_SCHOOL;
				}
				return new LwlAccountInfo( schoolType, studentNumber, schoolId );
			}
			else
				throw new BelroRiaException("Tutoring not configured for this user: "+id );
		} catch (BelroRiaException hme) {
			// Rethrown unchanged so the "not configured" message is not wrapped in the generic
			// lookup error below.
			throw hme;
		} catch( Exception e ) {
			throw new BelroRiaException(e,"Error looking up LWL info for Belroria ID: " + id );
		}
		finally {
		    // Runs on return and on throw alike, so the pooled connection is handed back on every
		    // path.
		    SqlUtilities.releaseResources(rs, ps, conn);
		}
	}
	
	
	/**
	 * Reverse of getLwlIntegrationKey. The id is bound as text, so 1234 is matched as "1234", and
	 * only the first matching row's subscriber_id is returned.
	 */
	public String getBelroriaIdFromIntegrationKey( final Integer lwlId ) throws BelroRiaException{
		
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			conn = HMConnectionPool.getConnection();

			String sql = "select * from LWL_TUTORING where lwl_id= ?";

			ps = conn.prepareStatement(sql);
			ps.setString(1, String.valueOf(lwlId));
			rs = ps.executeQuery();

			if (rs.next()) {
				String hmId = rs.getString("subscriber_id");
				return hmId;
			}			
			else
				throw new BelroRiaException("Tutoring not configured for this user: "+ lwlId );
		} catch (BelroRiaException hme) {
			throw hme;
		} catch( Exception e ) {
			throw new BelroRiaException(e,"Error looking up Belroria info for LWL ID: " + lwlId );
		}
		finally {
		    SqlUtilities.releaseResources(rs, ps, conn);
		}
	}
	
	/**
	 * Any non-success Status yields false rather than an exception; a failed lookup or a transport
	 * error is wrapped in BelroRiaException.
	 */
	public Boolean isStudentInActiveSession( String id ) throws BelroRiaException {
		try{
			// Setting the parameters
			Map<String,Object> htParams = new HashMap<String,Object>();
			htParams.put("PL", LWL_PLAN_NUMBER);
			htParams.put("SecurityKey", LWL_SECURITY_KEY);
			
			Integer lwlKey = LWLIntegrationManager.getInstance().getLwlIntegrationKey( id ).getStudentId();			
			htParams.put("PLStudentNumber", lwlKey.toString());

			List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
			list.add(htParams);

			Map<String,Object> result = executeXmlRpc("isStudentActive",list);
			
			Integer status = (Integer)  result.get("Status");
			// Comparing the Integer with the int constant unboxes it, so the values are compared,
			// not the references.
			if( status == LWL_SUCCESS) {
				return SbUtilities.getBoolean(result.get("isActive"));
			}else
				return false;
	
		}catch(Exception e) {
			throw new BelroRiaException(e, "Error checking if student is active: " + id );
		}		
	}
	
	
	/**
	 * Registers a user with LWL.
	 * 
	 * @param sub
	 * @param sourceApp
	 * @return
	 * @throws BelroRiaException
	 */
	public Boolean registerUserWithLwl(BelroRiaSubscriber sub, LwlSourceApplication sourceApp) throws BelroRiaException {
		// Passing null account info makes the three-argument form read the record from the
		// database.
		return registerUserWithLwl(sub, null, sourceApp);
	}
		/**
		 * Registers a user with LWL.
		 * 
		 * @param sub
		 * @param accountInfo generated from new account model like catchup account.
		 * @param sourceApp
		 * @return
		 * @throws BelroRiaException
		 */	
	public Boolean registerUserWithLwl(BelroRiaSubscriber sub, LwlAccountInfo accountInfo, LwlSourceApplication sourceApp) throws BelroRiaException {
		try {
			__logger.info("Registering user with LWL: " + sub);

			// Callers that have just created an account can pass its info and skip this lookup.
			if (accountInfo == null) {
				accountInfo = getLwlIntegrationKey(sub.getId());
			}
			
			Integer psStudentNumber = accountInfo.getStudentId(); 

	        //Setting the parameters
	        Map<String,Object> htParams = new HashMap<String,Object>();
	        htParams.put("PL",LWL_PLAN_NUMBER);
	        htParams.put("SecurityKey",LWL_SECURITY_KEY);
	        
	        // Required
	        String email = sub.getEmail();
	        
	        if (email == null) {
	        	// This is thrown inside the try, so it reaches the caller wrapped in a second
	        	// BelroRiaException by the catch below.
	        	throw new BelroRiaException("'email' must be set");
	        }
	        
	        // Required 
	        htParams.put("Email", email);
        
	        // Required
	        // 'belroria students' have no name
	        // catchup students adds first name only
	        if(sourceApp == LwlSourceApplication.BELRORIA)
	        	htParams.put("NameFirst","Belroria Student");
	        else {
	        	// Takes token 1 of the responsible name split on spaces; when that is null the
	        	// fixed placeholder name is sent instead.
	        	String name = SbUtilities.getToken(sub.getResponsibleName(),1," ");
	        	htParams.put("NameFirst", name!=null?name:"Belroria Student");
	        }
	        
	        // Optional:
	        // Student Number from PSchool
	        htParams.put("PLStudentNumber", psStudentNumber.toString());
	             
	        // School Number from Pschool, optional
	        Integer psSchoolNumber = accountInfo.getSchoolId();
	        // The school number is sent only when it is positive. Rows without a school read as 0
	        // (see getLwlIntegrationKey), so they leave this key out.
	        if(psSchoolNumber!=null && psSchoolNumber>0) {
	        	 htParams.put("PLSchoolNumber", psSchoolNumber.toString());
	        }
	        
	        List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	        list.add(htParams);
	        
	        Map<String,Object> result = executeXmlRpc("registerStudent",list);
	        Integer status = (Integer)  result.get("Status");
	        // check if errors are acceptable
	        if( status != LWL_SUCCESS) {
	        	String statusMsg = result.get("StatusMessage").toString();
	        	sub.addComment("LWL registration failed: " + statusMsg);
	        	
				if (statusMsg.indexOf("already exists") == -1) {
					__logger.warn("LWL registerUserWithLwl failed for '"+ sub.toString() + "': " + result.get("StatusMessage"));
					return false;
				}
			}
	        
		    // Reached on success and on the accepted "already exists" case, and records the
		    // student number on the subscriber.
		    sub.addComment("LWL registration: "+ psStudentNumber);
		    return true;
		    
		} catch(Exception e) {
			throw new BelroRiaException( e, "Error registering new LWL user: " + sub.getId());
		}
	}
	
	SimpleDateFormat _formatMmYy = new SimpleDateFormat("Myy");

	// LWL status value for a successful call
	final static int LWL_SUCCESS=1;
	
	/**
	 * Declared alongside LWL_SUCCESS as another Status value.
	 */
	final static int LWL_FINAL=0;

	// PricePlan ids sent to LWL
	final static int LWL_PRICE_PLAN_0 = 78;
	final static int LWL_PRICE_PLAN_180 = 79;
	final static int LWL_PRICE_PLAN_50 = 81;
	final static int LWL_PRICE_PLAN_100 = 83;
	final static int LWL_PRICE_PLAN_INTRO_50 = 85;
	final static int LWL_PRICE_PLAN_600 = 88;
	final static int LWL_PRICE_PLAN_50_14 = 72;
	
	final static int LWL_PRICE_PLAN_25_7 = 91;	
	final static int LWL_PRICE_PLAN_100_28 = 90;
	

	/**
	 * Maps the Belroria plan name to a remote price-plan id, and throws for any name not listed.
	 * It then normalises the card data from the signup info and sends a purchasePricePlan request.
	 * Like registration, it returns false on a non-success Status unless the message contains
	 * "already exists".
	 */
	public Boolean purchasePricePlan(BelroRiaSubscriber sub, PurchasePlan plan) throws BelroRiaException {
		try {
			__logger.info("LWL Purchase minutes: " + sub);

			int pricePlan=0;
			
			BelroRiaSubscriberSignupInfo info = sub.getSignupInfo();
				
			// Mapping Belroria tutoring purchase to LWL tutoring purchase
			if (plan.getName().equals("TYPE_SERVICE_TUTORING_50_AUTORECHARGE"))
				pricePlan = LWL_PRICE_PLAN_50;
			else if (plan.getName().equals("TYPE_SERVICE_BUNDLE_2"))
				pricePlan = LWL_PRICE_PLAN_100_28;
			else if (plan.getName().equals("TYPE_SERVICE_BUNDLE_3"))
				pricePlan = LWL_PRICE_PLAN_25_7;
			else if (plan.getName().equals("TYPE_SERVICE_TUTORING_50_INTRO_AUTORECHARGE"))
				pricePlan = LWL_PRICE_PLAN_INTRO_50;
			else if (plan.getName().equals("TYPE_SERVICE_TUTORING_50_ONECHARGE")) {
				// This plan reuses the 50 autorecharge id and overwrites the card fields on the
				// subscriber's signup info with the fixed values below. Those fields are read
				// further down, so the request carries them.
				pricePlan = LWL_PRICE_PLAN_50;
				
				// no one-charge plan, use universal credit card
				info.setCardType("Visa");
				info.setCardNumber( "4012888888881881");
				info.setCardCcv( "999");
				info.setCardExpMonth( "12");
				info.setCardExpYear( "10");
			}
			else if (plan.getName().equals("TYPE_SERVICE_TUTORING_180"))
				pricePlan = LWL_PRICE_PLAN_180;
			else if (plan.getName().equals("TYPE_SERVICE_TUTORING_100"))
				pricePlan = LWL_PRICE_PLAN_100;
			else if (plan.getName().equals("TYPE_SERVICE_TUTORING_0"))
				pricePlan = LWL_PRICE_PLAN_0;
			else if (plan.getName().equals("TYPE_SERVICE_TUTORING_600"))
				pricePlan = LWL_PRICE_PLAN_600;
			else if (plan.getName().equals("TYPE_SERVICE_TUTORING_50_14"))
				pricePlan = LWL_PRICE_PLAN_50_14;
            else if (plan.getName().equals("TYPE_SERVICE_CATCHUP") ||
                     plan.getName().equals("TYPE_SERVICE_CATCHUP_YEAR")) {
                // map all just to $0 for now
                pricePlan = LWL_PRICE_PLAN_0;
            }
			else
				throw new BelroRiaException("Unknown LWL price plan: "+ plan.getName());

			// Keeps the last two characters of the expiry year, e.g. "2027" becomes "27" and "27"
			// stays "27"; a year shorter than two characters makes substring throw, and that is
			// wrapped below.
			String cardYear = info.getCardExpYear();
			cardYear = cardYear.substring(cardYear.length()-2);
		    // Removes dashes and spaces, e.g. "1234-5678 9012" becomes "123456789012".
		    String cardNumber = info.getCardNumber().replaceAll("[- ]", "");
			        
		    // zip code must be integer
			Integer billingZip = new Integer(SbUtilities.getInt(info.getBillingZip()));
			
			// Student Number from PSchool
			Integer psStudentNumber = getLwlIntegrationKey(sub.getId()).getStudentId();
			
			//Setting the parameters
			Map<String,Object> htParams = new HashMap<String,Object>();
			htParams.put("PL", LWL_PLAN_NUMBER);
			htParams.put("SecurityKey", LWL_SECURITY_KEY);
			
			htParams.put("PLStudentNumber", psStudentNumber.toString());
		
			// BILLING INFO
			htParams.put("CardHolderFirstName", info.getFirstName());
		    htParams.put("CardHolderLastName", info.getLastName());
		    htParams.put("CardType", info.getCardType());
		    htParams.put("CCNumber", cardNumber);
		    htParams.put("CVV", info.getCardCcv()); //card verification number
		    // Month and two-digit year are joined as stored, e.g. "09" and "27" give "0927".
		    htParams.put("DateExpire", info.getCardExpMonth()+cardYear); //MMYY

			htParams.put("BillingAddress", info.getBillingAddress());
			htParams.put("City", info.getBillingCity());
			htParams.put("State", info.getBillingState());
			htParams.put("ZipCode", billingZip);
			htParams.put("PricePlan", pricePlan);
	        htParams.put("Email", info.getCardEmail());
			
			List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	        list.add(htParams);
	        
            Map<String,Object> result = executeXmlRpc("purchasePricePlan",list);
            Integer status = (Integer)  result.get("Status");
            // check if errors are acceptable
            if( status != LWL_SUCCESS) {
					// 'already exists' is accepted
					String statusMsg = result.get("StatusMessage").toString();
					if (statusMsg.indexOf("already exists") == -1) {
						__logger.warn("LWL registerUserWithLwl failed for '"+ sub.toString() + "': " + result.get("StatusMessage"));
						return false;
					}
			}
		    return true;
		} catch( Exception e) 
		{
		    throw new BelroRiaException( e, "Error registering new LWL user: " + sub.getId() );
		} 
	}
	
	/**
	 * Returns remaining number of tutoring minutes available. 
	 */
	public Integer getRemainingMinute(String id ) throws BelroRiaException {
		
		try {
				Integer psStudentNumber = getLwlIntegrationKey( id ).getStudentId();

				// Setting the parameters
				Map<String,Object> htParams = new HashMap<String,Object>();
				htParams.put("PL", LWL_PLAN_NUMBER);
				htParams.put("SecurityKey", LWL_SECURITY_KEY);
				
				htParams.put("PLStudentNumber", psStudentNumber.toString());
		
				List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
				list.add(htParams);
	
				Map<String,Object> result = executeXmlRpc("getRemainingMinute",list);
					
				Integer status = (Integer)  result.get("Status");
				if( status == LWL_SUCCESS) {
					return SbUtilities.getInt(result.get("RemainingMinute"));
				}
		        return -1;
        
		} catch( Exception e) {
			throw new BelroRiaException( e, "Error obtaining remaining minutes for LWL user: " + id );
		}
	}
	
	
	
	/**
	 * Removes student from LWL
	 *  
	 * @param id
	 * @throws BelroRiaException
	 */
	public boolean  unregisterUnser( String id ) throws BelroRiaException{
		try {

			Integer psStudentNumber = getLwlIntegrationKey( id ).getStudentId();

			// Setting the parameters
			Map<String,Object> htParams = new HashMap<String,Object>();
			htParams.put("PL", LWL_PLAN_NUMBER);
			htParams.put("SecurityKey", LWL_SECURITY_KEY);
			
			htParams.put("PLStudentNumber", psStudentNumber.toString());
	
			List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
			list.add(htParams);

			Map<String,Object> result = executeXmlRpc("unregisterStudent",list);
            Integer status = (Integer)  result.get("Status");
            if( status != LWL_SUCCESS) {
            	return false;
            }
			return true;
		} catch( Exception e) {
			throw new BelroRiaException( e, "Error unregistering LWL user: " + id );
		}
	}
	
	
	/**
	 * Resolves the account record from the subscriber id and hands it to the overload that builds
	 * the link.
	 */
	public String createNewSession(String id, String contentUrl, String contentType ) throws BelroRiaException {

		// get student info
		LwlAccountInfo lwlInfo = getLwlIntegrationKey( id );

		// look up subscriber
		BelroRiaSubscriberManager.findSubscriber(id);
		
		return createNewSession(lwlInfo, contentUrl, contentType);
	}

	/**
	 * Creates the URL that launches a tutoring help session.
	 * 
	 * @param lwlInfo
	 * @param contentUrl
	 * @param contentType
	 * @return
	 * @throws BelroRiaException
	 */
	public String createNewSession(LwlAccountInfo lwlInfo, String contentUrl, String contentType ) throws BelroRiaException {
		// Both lookup failures and content-factory failures come out as one BelroRiaException.
		try {
			__logger.info("LWL creating session for: " + lwlInfo + ", ContentURL: " + contentUrl + ", ContentType: " + contentType);

			String schoolId = "";
			String studentId = "";

			if (lwlInfo.getSchoolId() != null && lwlInfo.getSchoolId() > 0) {
				schoolId = lwlInfo.getSchoolId().toString();
				if (lwlInfo.getAccountType() == LwlAccountInfo.SchoolType.TYPE_SCHOOL_SINGLE_ACCOUNT) {
					studentId = lwlInfo.getStudentId().toString();
				}
			}
			else {
				studentId = lwlInfo.getStudentId().toString();
			}

			// The factory turns the content type and URL into a context. The context's URL
			// replaces the argument, so the link carries the URL the context returns, not the raw
			// one.
			LWLContext context = LWLIntegrationContentFactory.createFrom(contentType, contentUrl);
			
			String contentDirection = context.getDirection();
			contentUrl = context.getUrl();

			String url = createTutorSessionUrl(lwlInfo, contentUrl, contentDirection);
			
			__logger.info("LWL new session URL: " + url);		
			return url;
		}catch( Exception e) {
			throw new BelroRiaException(e,"Error while creating new LWL session");
		}
	}
	
	
	/**
	 * Single-school accounts get the USignIn page with only the school id. Every other account
	 * kind gets the IMHMap page with student and school numbers and Action=AskQuestion. Only the
	 * content URL and direction are URL-encoded as UTF-8, e.g. "a b" becomes "a+b"; the numbers
	 * are inserted as they are, so a null id prints as "null".
	 */
	private String createTutorSessionUrl(LwlAccountInfo lwlInfo, String contentUrl, String contentDirection ) throws Exception {

		String page = "";

		if (lwlInfo.getAccountType() == LwlAccountInfo.SchoolType.TYPE_SCHOOL_SINGLE_ACCOUNT) {
			page =
				String.format("%s/USignIn/?" +
					"PL=" + LWL_PLAN_NUMBER + 
					"&School=" +  lwlInfo.getSchoolId()+			
					"&ContentURL=%s" +
					"&ContentDirection=%s", LWL_SERVER_TUTOR_SESSION, URLEncoder.encode(contentUrl, "UTF-8"), URLEncoder.encode(contentDirection, "UTF-8"));
		} else {
			page =
				String.format("%s/IMHMap/?" +
					"PL=" + LWL_PLAN_NUMBER + 
					"&PLStudentNumber=%s" +
					"&PLSchoolNumber=%s" +
					"&Action=AskQuestion" +
					"&ContentURL=%s" +
					"&ContentDirection=%s", LWL_SERVER_TUTOR_SESSION, lwlInfo.getStudentId(), lwlInfo.getSchoolId(), URLEncoder.encode(contentUrl, "UTF-8"), URLEncoder.encode(contentDirection, "UTF-8"));
		}
		return page;
	}
	
		
	/**
	 * Execute xmlrpc, handle warnings.
	 * 
	 * @param method
	 * @param list
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private Map<String,Object> executeXmlRpc(String method, List<Map<String,Object>> list) throws Exception {
		logLwlXmlRpc(method, list);
		
		//execute and get result
		Object o = _xmlRpc.execute(method, list);	
		Map<String,Object> map = (Map<String,Object>)o;

        Integer status = (Integer)  map.get("Status");
        if (status != LWL_SUCCESS) {
			// Every caller sends a one-element list, so the first map holds all the parameters.
			Map<String,Object> params = list.get(0);
			String s = "";

			for (String p: params.keySet()) {
				if (s.length() > 0) s += ", ";
				Object value = params.get(p);
				// card data and the security key are not logged in clear
				if (p.equalsIgnoreCase("CCNumber") || p.equalsIgnoreCase("CVV") || p.equalsIgnoreCase("SecurityKey")) {
					value = "XXXX";
				}
				s += p + "=" + value;
			}
			
			__logger.warn("LWL " + method + " warning: " + map.get("StatusMessage")   + ", " + "params: " + s);
		}
		return map;
	}
	
	public void logLwlXmlRpc(String method, List<Map<String,Object>> list) {
		// Logs the full method address, e.g. the API base followed by "registerStudent", with the
		// masked parameters.
		__logger.info("LWL xmlrpc ("+LWL_SERVER_API+method+"): " + obfuscateLwlXmlRpcCC(list));
	}
	/**
	 * Removes sensitive information from xmlrpc data leaving only 
	 * name, last4digits of CC
	 * 
	 * @param list
	 * @return
	 */
	protected String obfuscateLwlXmlRpcCC(List<Map<String,Object>> list) {
		List<Map<String,Object>> listCopy = new ArrayList<Map<String,Object>>(list.size()); 
	
		for (Map<String,Object> map: list) {
			
			Map<String,Object> mapCopy = new HashMap<String,Object>(map.size());
			listCopy.add(mapCopy);
			
			for (String key: map.keySet()) {
				
				if (key.equalsIgnoreCase("CCNumber") ) {
					
					String val = (String)map.get(key);
					StringBuilder sb = new StringBuilder();
					sb.append("XXXXXXXXXXXX".substring(0, val.length()-4));
					sb.append(val.substring(val.length()-4, val.length()));
					mapCopy.put(key, sb.toString());
					
				} else if (key.equalsIgnoreCase("CVV") ) {

					StringBuilder sb = new StringBuilder();
					sb.append("XXXXXX".substring(0, ((String)map.get(key)).length()));
					mapCopy.put(key, sb.toString());

				} else if (key.equalsIgnoreCase("SecurityKey") ) {

					mapCopy.put(key, "XXXX");

				} else {				
					mapCopy.put(key, map.get(key));
				}
			}
		}
		// Returns the list's toString, which prints each copied map's entries.
		return listCopy.toString();
	}
}
