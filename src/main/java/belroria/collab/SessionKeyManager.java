package belroria.collab;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import sb.util.SbException;

/**
 * Manages short, user friendly keys that are mapped
 * to tutor sessions.
 *
 */
public class SessionKeyManager {
	
	private static SessionKeyManager __instance;
	public static SessionKeyManager getInstance() {
		if(__instance == null) 
			__instance = new SessionKeyManager();
		return __instance;
	}

	
	String keyTable = "RT_SESSION_KEYS";
	
	private SessionKeyManager() {
		
	}
	
	/** Find first 'free' (not mapped to a session) key and 
	 *  set it's mapped session id.  This has the ideal
	 *  side effect of mapping a session to a user friendly
	 *  key.
	 *  
	 *  If the session is already mapped, its existing key
	 *  is returned.
	 *  
	 * @param tutorSession
	 * @return
	 * @throws SbException
	 */
	synchronized public String getSessionKey(int tutorSession) throws SbException {
		
		// Synchronized so that two callers in this instance cannot both read the same free key
		// before either one updates it.
		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
		try {
			
			// Determine if a key has already been mapped
			//
			String sql = "select sid_key from RT_SESSION_KEYS where sid = ?";
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setInt(1,tutorSession);
			ResultSet rs = ps.executeQuery();
			// An existing mapping is returned first, so repeated calls for one session reuse its
			// key instead of taking another.
			if(rs.next()) {
				return rs.getString(1);
			}
			
			// Find next free key, map to session
			//
			Statement smt = conn.createStatement();
			// A sid of null or 0 both count as free, and only the first free row returned is used.
			rs = smt.executeQuery("select sid_key from RT_SESSION_KEYS where sid is null or sid = 0");
	
			if(rs.next()) {
				
				String humanKey = rs.getString(1);
				sql = "update RT_SESSION_KEYS set sid = " + tutorSession +
				          " WHERE sid_key = '"+humanKey+"'";
				smt = conn.createStatement();			
				int result = smt.executeUpdate(sql);
				// Zero updated rows is reported as a failure rather than retried with a different
				// key.
				if(result==0) {
					throw new BelroRiaException("Unable to map  " + keyTable + " for " + humanKey + " and  " + tutorSession);
				} else {
					return humanKey;
				}
				
			} else {
				throw new BelroRiaException("Could not find a free session key");
			}
		} catch(Exception e) {
			// Every failure, including the BelroRiaExceptions thrown above, leaves this method
			// wrapped in an SbException.
			throw new SbException(e);
		} finally {
			try {
				// Runs on every path, and close errors are swallowed so they never replace the
				// result or the original exception.
				conn.close();
			} catch(Exception e) { /* ignore */ }
		}
	}
	
	
	public static synchronized int findSessionId(String sessionKey) throws SbException {
		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
		try {
			String sql = "select sid from RT_SESSION_KEYS where sid_key = ?";
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1,sessionKey);
			ResultSet rs = ps.executeQuery();
			if(rs.next()) {
				// A key that is still free yields 0 here, because getInt returns 0 for SQL NULL.
				return rs.getInt(1);
			}
			else {
				throw new CollabExceptionSessionDoesNotExist(sessionKey);
			}
		} catch(SbException sbe) {
			// An SbException is rethrown as is instead of being wrapped a second time.
			throw sbe;
		} catch(Exception e) {
			throw new SbException(e);
		} finally {
			try {
				conn.close();
			} catch(Exception e) { /* ignore */ }
		}		
	}
	
}
