/*
 * Pairs a numeric session id with its human-readable key and looks either one up from the other in
 * RT_SESSION_KEYS. The string form is "sid:humanKey", and the one-argument constructor reads that
 * same form back.
 */
package belroria.collab;

import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import sb.util.SbException;
import sb.util.SbUtilities;

public class CollabSessionKey {

	String humanKey;
	int sid;

	public CollabSessionKey() {
	}

	public CollabSessionKey(int key, String humanKey) {
		this.sid = key;
		this.humanKey = humanKey;
	}

	public CollabSessionKey(String keyDelim) {
		// Splits on ':' and uses the first two parts; for "42:abc" the sid is parsed from "42" and
		// humanKey is "abc", and any further parts are ignored.
		String p[] = keyDelim.split(":");
		sid = SbUtilities.getInt(p[0]);
		humanKey = p[1];
	}

	public String getHumanKey() {
		return humanKey;
	}

	public void setHumanKey(String humanKey) {
		this.humanKey = humanKey;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public String toString() {
		return sid + ":" + humanKey;
	}

	private static final String SESSION_KEY_FOR_SID_SQL = "select sid_key from RT_SESSION_KEYS where sid = ?";
	
	public static String lookupSessionKey(int sid) throws SbException {

		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = HMConnectionPool.getConnection();

			ps = conn
					.prepareStatement(SESSION_KEY_FOR_SID_SQL);
			ps.setInt(1, sid);
			rs = ps.executeQuery();
			// Throwing here lands in the catch below, so callers receive the not-found case
			// wrapped in an SbException, like any database error.
			if (!rs.next())
				throw new CollabExceptionSessionDoesNotExist(String.valueOf(sid));

			return rs.getString(1);
		} catch (Exception se) {
			throw new SbException(se, "Error looking up session");
		} finally {
			// Runs after the return value has been read, so the resources are released on success
			// as well as on failure.
			SqlUtilities.releaseResources(rs, ps, conn);
		}
	}

	private static final String SID_FOR_SESSION_KEY_SQL = "select sid from RT_SESSION_KEYS where sid_key = ?";
	
	public static int lookupSessionId(String sidKey) throws SbException {

		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = HMConnectionPool.getConnection();

			ps = conn
					.prepareStatement(SID_FOR_SESSION_KEY_SQL);
			ps.setString(1, sidKey);
			rs = ps.executeQuery();
			// The same wrapping as in lookupSessionKey applies when no row matches the key.
			if (!rs.next())
				throw new CollabExceptionSessionDoesNotExist(sidKey);

			return rs.getInt(1);
		} catch (Exception se) {
			throw new SbException(se, "Error looking up session");
		} finally {
			SqlUtilities.releaseResources(rs, ps, conn);
		}
	}
}
