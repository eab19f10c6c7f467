/*
 * Process-wide cache of BelroRiaUser objects keyed by lower-cased member key, created lazily by
 * getInstance. getUser loads and stores a user on a miss; newUser evicts ordinary keys first so
 * they are reread from the database, while guest and school entries are reused.
 */
package belroria;

import java.util.Map;
import java.util.TreeMap;

public class BelroRiaUserManager
{
	private static BelroRiaUserManager _instance = null;
	public static synchronized BelroRiaUserManager getInstance()
	{
		if(_instance == null)
			_instance = new BelroRiaUserManager();
		return(_instance);
	}

	Map _mapUsers = new TreeMap();

	private BelroRiaUserManager()
	{
	}

	public synchronized void flushCache()
	{
		_mapUsers.clear();
	}

	/**
	 * If the key is not cached, getUser builds and stores it before it is removed again; any
	 * failure, such as an unknown key, is ignored.
	 */
	public void removeUser(String sUser)
	{
		try {
			BelroRiaUser user= BelroRiaUserManager.getInstance().getUser(sUser);
			if(user != null)
				removeUser(user);
		} catch(Exception e) {
		}
	}
	public synchronized void removeUser(BelroRiaUser user)
	{
		_mapUsers.remove(user.getMemberKey().toLowerCase());
		
	}

	public BelroRiaUser newUser(String sUserKey) throws BelroRiaException {
		if(sUserKey.equalsIgnoreCase("GUEST") || sUserKey.equalsIgnoreCase("SCHOOL")) {
			// do nothing, guest and school users are clear
		} else {
			removeUser(sUserKey);
		}
		return getUser(sUserKey);
	}
	public synchronized BelroRiaUser getUser(String sUserKey) throws BelroRiaException
	{
		try {
			// A null or empty key falls back to the guest account.
			if(sUserKey == null || sUserKey.length() == 0) {
				sUserKey = "guest";
			}
			BelroRiaUser user = (BelroRiaUser)_mapUsers.get(sUserKey.toLowerCase());
			if(user == null)
			{
				user = new BelroRiaUser(sUserKey);
				_mapUsers.put(sUserKey.toLowerCase(),user);
			}
			return(user);
		} catch(Exception e) {
			throw new BelroRiaException(e,"Error user account '" + sUserKey + "'");
		}
	}
}
