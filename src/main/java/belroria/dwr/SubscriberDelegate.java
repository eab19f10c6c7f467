package belroria.dwr;

import belroria.subscriber.BelroRiaExceptionLogin;
import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.BelroRiaSubscriberAccountInfo;
import belroria.subscriber.BelroRiaSubscriberManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A place to house subscriber stuff.
 */
public class SubscriberDelegate {
	
	/**
	 * The logger is named after GeneralAccess, so messages from here appear under that category.
	 */
	final static Logger logger = LoggerFactory.getLogger(GeneralAccess.class);

	/**
	 * Only static methods; no instances.
	 */
	private SubscriberDelegate() {
	}

	/**
	 * Return solutions count for a hmid (as a string to match DWR requirements).
	 * 
	 * @param hmid The ID of a valid HM user
	 * @return The number of solution views for the id.
	 */
	public static String getSolutionViewsCount(String hmid) {
		if (logger.isDebugEnabled()) logger.debug("+++ getSolutionViewsCount(): hmid: " + hmid);
		String count = "error";
		try {
		  // The lookup result is discarded. It only decides between "error" on an exception and
		  // the fixed "0".
		  BelroRiaSubscriberManager.findSubscriber(hmid);
		  
		  // FIXME: actual view count to be added
		  count = "0";
		  
		  if (logger.isDebugEnabled()) logger.debug("+++ getSolutionViewsCount(): count: " + count);
		} catch (Exception e) {
			logger.error("*** ERROR obtaining view count for: " + hmid, e);
		} 
		return count; 		
		
	}
	
	/**
	 * Return the linked account for a hmid (as a string to match DWR requirements).
	 * 
	 * @param hmid The ID of a valid HM user
	 * @return The linked account for the user, if any.
	 */
	public static String getLinkedAccount(String hmid) {
		if (logger.isDebugEnabled()) logger.debug("+++ getLinkedAccount(): hmid: " + hmid);
		String linkedAccount = "error";
		try {			
			// Any exception leaves the result as "error".
			BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(hmid);
		    linkedAccount = String.valueOf (sub.getLinkedAccount());
			if (logger.isDebugEnabled()) logger.debug("+++ getLinkedAccount(): account: " + linkedAccount);
		} catch (Exception e) {			
			logger.error("*** ERROR obtaining linked account for: " + hmid, e);
		}
		return linkedAccount;		
		
	}

    /**
     * Return account info for a valid hmid as JSON.
     * 
     * @param hmid The ID of a HM user
     * @return JSON account info, "unknown" for a null id, or an error message
     */
	public static String getAccountInfo(String hmid) {
		String rval = "unknown";
		// A null id returns "unknown" without a lookup; an invalid subscriber becomes "error:
		// <message>".
		if(hmid == null) return rval;
		try {
		  BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(hmid);		
		  if(sub.isValid()) {			
			  rval = BelroRiaSubscriberAccountInfo.createFrom_2(sub).toJson();
		  }
		  else {
			throw new BelroRiaExceptionLogin(hmid);
		  }
		}
		catch(Exception e) {
			logger.error("login failed - id: " + hmid, e);
			rval = "error: " + e.getMessage();
		}
		return rval;		
	}

    /** Update an account with a new key/value.
     * 
     *  @param key Field to be updated
     *  @param value New field value
     *  @param hmid ID of student to be updated
     *  
     *  @return Message stating results of the operation (failure or success).
     *  
     */
	public static String updateAccount(String key, String value, String hmid) {
		if (logger.isDebugEnabled()) logger.debug("+++ updateAccount(): hmid: " + hmid);
		// The success text is set up front; any exception replaces it with "error: " plus the
		// message.
		String msg = "Update succeeded";
		try {
			BelroRiaSubscriber.updateAccount(key, value, hmid);
			if (logger.isDebugEnabled()) logger.debug("+++ updateAccount(): account, key, value: " + hmid + ", " + key + "," + value);
		} catch (Exception e) {			
			logger.error("*** ERROR updating account: " + hmid, e);
			msg = "error: " + e.getLocalizedMessage();
		}
		return msg;		
		
	}

}
