/*
 * Loads and saves a collaboration club member and the member's optional helper settings, using
 * pooled JDBC connections. Both constructors read one row of RT_CLUB_MEMBER joined to
 * RT_CLUB_HELPER and copy it into fields through setValues. The static factories find or insert a
 * member row, by subscriber id or by client id, and then reload it through the client-id
 * constructor. getCollabClubMemberInfo picks a factory from cookies. saveHelperData writes the
 * helper fields back as an insert-if-missing followed by an update, and then refreshes the helper
 * queues.
 */
package belroria.collab.club;

import com.sdicons.json.mapper.JSONMapper;
import com.sdicons.json.model.JSONValue;
import com.sdicons.json.parser.JSONParser;

import belroria.BelroRiaException;
import belroria.BelroRiaUtilities;
import belroria.collab.CollabManager;
import belroria.collab.CollabSessionKey;
import belroria.collab.NoSuchCollabClubMemberException;
import belroria.collab.club.notification.CollabNotification;
import belroria.collab.club.notification.CollabNotificationManager;
import belroria.collab.helper.CollabHelperQueueManager;
import belroria.collab.helper.CollabHelperQueueView;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.io.StringReader;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.List;

import javax.servlet.http.Cookie;

import sb.util.SbUtilities;

public class CollabClubMemberInfo {

	String clientId;
	String privateSession;
	boolean helperActive;
	String helperSubject;
	String helperBook;
	String helperSubscriberId;
	String helperSpecialCode;
	String helperMessageActive;
	String helperMessageInactive;
	String firstName;
	String lastName;
	/**
	 * setValues and the constructors never fill this field; only setPrivateSessionKey does, so it
	 * is null unless a caller sets it.
	 */
	CollabSessionKey privateSessionKey;
	
	String email;
    
    /**
     * LEFT JOIN still returns the member row when there is no helper row; the helper columns then
     * come back as SQL NULL.
     */
    private static final String CLUB_MEMBER_BY_CLIENTID="select c.*, h.* from RT_CLUB_MEMBER c LEFT JOIN RT_CLUB_HELPER h on  c.client_id = h.client_id  where c.client_id = ?"; 
    /**
     * Matches only validated members whose email and stored password both equal the arguments.
     */
    private static final String CLUB_MEMBER_BY_EMAIL_PASS="select c.*, h.* from   RT_CLUB_MEMBER c LEFT JOIN RT_CLUB_HELPER h on  c.client_id = h.client_id  where c.email = ?  and c.password = ? and c.validated=1";
    
    public CollabClubMemberInfo() {}
    /**
     * Throws NoSuchCollabClubMemberException when no row matches. Any other failure becomes a
     * BelroRiaException that carries only the client id, without the original cause.
     */
    public CollabClubMemberInfo(String clientId) throws BelroRiaException {
    	Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = HMConnectionPool.getConnection();
			
			ps = conn.prepareStatement(CLUB_MEMBER_BY_CLIENTID);
			ps.setString(1, clientId);
			
			rs = ps.executeQuery();
			
			if (!rs.next())
				throw new NoSuchCollabClubMemberException(clientId);
			
			
			setValues(rs);
			
		} catch (NoSuchCollabClubMemberException nse) {
			throw nse;
		} catch (Exception e) {
			throw new BelroRiaException(clientId);
		} finally {
			SqlUtilities.releaseResources(rs, ps, conn);
		}    	
    }
    

	/**
	 * Looks a member up by email and password, with the same not-found and wrapping rules as the
	 * client-id constructor, keyed by email.
	 */
	public CollabClubMemberInfo(String email, String pass) throws BelroRiaException {
		
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = HMConnectionPool.getConnection();
			
			ps = conn.prepareStatement(CLUB_MEMBER_BY_EMAIL_PASS);
			ps.setString(1, email);
			ps.setString(2, pass);
			
			rs = ps.executeQuery();
			
			if (!rs.next())
				throw new NoSuchCollabClubMemberException(email);
			
			setValues(rs);
		} catch (NoSuchCollabClubMemberException nse) {
			throw nse;
		} catch (Exception e) {
			throw new BelroRiaException(email);
		} finally {
			SqlUtilities.releaseResources(rs, ps, conn);
		}
	}
    /**
     * Expects the cursor to be on a row of one of the joined queries above. When the member has no
     * helper row, every helper string is null, and getInt returns 0 for NULL, so helperActive ends
     * up false.
     */
    private void setValues(ResultSet r) throws Exception {
    	// Both c.* and h.* contain client_id; JDBC returns the first matching column, which is the
    	// member table's, so this is non-null even without a helper row.
    	clientId = r.getString("client_id");
    	firstName = r.getString("first");
    	lastName = r.getString("last");
		privateSession = r.getString("private_session");	
		email = r.getString("email");
		
		
		helperSubject = r.getString("restriction_subject");
		helperBook = r.getString("restriction_book");
		helperSubscriberId = r.getString("restriction_subid");
		helperSpecialCode = r.getString("restriction_code");
		helperMessageActive = r.getString("message_active");
		helperMessageInactive = r.getString("message_inactive");
		helperActive = r.getInt("is_active") > 0;
    }
    
	/** Save the collaborative session helper info
	 * 
	 * @throws Exception
	 */
	public void saveHelperData() throws Exception {
		
		// Upsert in two steps on one connection: make sure a helper row exists, then overwrite all
		// of its columns from this object's fields.
		Connection conn = null;
		try {
			
			PreparedStatement stmt = null;
			ResultSet rs = null;
			conn = HMConnectionPool.getConnection();
			
			try {
				
				stmt = conn.prepareStatement("select * from RT_CLUB_HELPER where client_id = ?");
				stmt.setString(1, getClientId());
				rs = stmt.executeQuery();
				// A new helper row starts with is_active=1, and the update below then sets it to
				// the real value, so the update always has a row to hit.
				if(!rs.next()) {
					// client is not a record in RT_CLUB_HELPER
					PreparedStatement insStmt = null;
					try {
						String sql = "insert into RT_CLUB_HELPER(client_id, is_active)" + "values(?,1)";
						insStmt = conn.prepareStatement(sql);
						insStmt.setString(1, getClientId());
						int res = insStmt.executeUpdate();
						if (res == 0)
							throw new Exception("Could not insert new RT_CLUB_HELPER record");
					} finally {
						SqlUtilities.releaseResources(null, insStmt, null);
					}
				}
			} finally {
				// The select's statement and result set are closed before the update runs; the
				// connection stays open until the outer finally.
				SqlUtilities.releaseResources(rs, stmt, null);
			}
			
			PreparedStatement pStat = null;
			try {
				String sql = "update RT_CLUB_HELPER set "  + 
					" restriction_subject = ?, restriction_book = ?, restriction_code = ?, restriction_subid = ? " +  
					" , message_active = ?, message_inactive = ? "  + 
					", is_active = ? " +
					" where client_id = ?";
				pStat = conn.prepareStatement(sql);
				pStat.setString(1,getHelperSubject());
				pStat.setString(2,getHelperBook());
				pStat.setString(3,getHelperSpecialCode());
				pStat.setString(4,getHelperSubscriberId());
				pStat.setString(5,getHelperMessageActive());
				pStat.setString(6,getHelperMessageInactive());
				// Written as a boolean, and read back by setValues as an int greater than 0.
				pStat.setBoolean(7,isHelperActive());
				pStat.setString(8,clientId);
			
				int rows = pStat.executeUpdate();
				// Exactly one row must change; zero rows, or duplicate helper rows for one client
				// id, both raise the error.
				if (rows != 1) 
					throw new Exception("Could not save data");
			} finally {
				SqlUtilities.releaseResources(null, pStat, null);
			}			
		} finally {
			// Hands the connection back to the pool. The queue refresh after this block is reached
			// only if the select, insert and update threw nothing.
			SqlUtilities.releaseResources(null, null, conn);
		}
		
		// refresh any active helper queues
		CollabHelperQueueManager.getInstance().refreshActiveQueues();
	}
	
	/**
	 * Prints "null" for the session key unless setPrivateSessionKey was called.
	 */
	public String toString() {
		return clientId + ":" + email + ":" + getPrivateSessionKey();
	}
	
	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getPrivateSession() {
		return privateSession;
	}

	public void setPrivateSession(String privateSession) {
		this.privateSession = privateSession;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	
	public CollabSessionKey getPrivateSessionKey() {
		return privateSessionKey;
	}

	public void setPrivateSessionKey(CollabSessionKey privateSessionKey) {
		this.privateSessionKey = privateSessionKey;
	}

	
	/**
	 * Counts member rows for the id. Any database failure is reported as
	 * NoSuchCollabClubMemberException rather than as false.
	 */
	public static boolean isMember(String clientId) throws BelroRiaException {
    	Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = HMConnectionPool.getConnection();
			
			String sql="select count(*) from RT_CLUB_MEMBER where client_id = ?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, clientId);
			
			rs = ps.executeQuery();
			return(rs.next() && rs.getInt(1) > 0);
			
		} catch (Exception e) {
			throw new NoSuchCollabClubMemberException(clientId);
		} finally {
			SqlUtilities.releaseResources(rs, ps, conn);
		}	
		
    }
    /**
     * Returns the member linked to a subscriber id, creating a member row first when none exists.
     */
    public static CollabClubMemberInfo getOrCreateMemberBySubscriberId(String id) throws BelroRiaException {
    	Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		
		try {
			conn = HMConnectionPool.getConnection();
			
			String sql;
			sql = "select client_id from RT_CLUB_MEMBER where subscriber_id = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			
			rs = stmt.executeQuery();
			String clientId=null;
			// If several members share the subscriber id, the first row returned wins.
			if (rs.first()) {
				clientId = rs.getString(1);
			}
			
			if(clientId == null) {
				// create new account
				clientId = CollabManager.getInstance().createClientId();
				PreparedStatement ps = null;
				try {
					sql = "insert into RT_CLUB_MEMBER(create_date, client_id,subscriber_id,password, private_session, email, first, last)" +
							"values(?,?,?,'','','','','')";
					ps = conn.prepareStatement(sql);
					ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
					ps.setString(2,clientId);
					ps.setString(3,id);
					if (ps.executeUpdate() != 1)
						throw new Exception("Could not create new club account on id: " + id);
				} finally {
					SqlUtilities.releaseResources(null, ps, null);
				}
			}
			
			// The constructor opens its own pooled connection while this method still holds one,
			// so each call uses two connections at once.
			CollabClubMemberInfo m = new CollabClubMemberInfo(clientId);			
			return m;
			
		} catch (Exception e) {
			// Every failure, including not-found, comes out wrapped in BelroRiaException.
			throw new BelroRiaException(e,"Error in getOrCreateMemberBySubscriberId");
		} finally {
			SqlUtilities.releaseResources(rs, stmt, conn);
		}	
    }
    
    /**
     * Checks membership through isMember on a separate connection, inserts a row with a null
     * subscriber_id only when needed, then reloads through the constructor. When the member
     * already exists, conn stays null and no connection is opened here.
     */
    public static CollabClubMemberInfo getOrCreateMemberByClientId(String clientId) throws BelroRiaException {
    	Connection conn = null;
		PreparedStatement ps = null;
		try {
			if(!isMember(clientId)) {
				conn = HMConnectionPool.getConnection();
			
				// subscriber_id is inserted as null
				String sql="insert into RT_CLUB_MEMBER(create_date, client_id,subscriber_id,password, private_session, email, first, last)" +
							"values(?,?,?,'','','','','')";
				ps = conn.prepareStatement(sql);
				ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
				ps.setString(2,clientId);
				ps.setString(3,null);
				
				if (ps.executeUpdate() != 1)
						throw new Exception("Could not create new club account on client_id: " + clientId);
			}
			CollabClubMemberInfo m = new CollabClubMemberInfo(clientId);			
			return m;
			
		} catch (Exception e) {
			throw new BelroRiaException(e,"Error in getOrCreateMemberBySubscriberId");
		} finally {
			SqlUtilities.releaseResources(null, ps, conn);
		}	
    }
    
    /**
     * Serialises this object with JSONMapper and renders it in pretty-printed form.
     */
    public String getJson() throws Exception {
    	String json = JSONMapper.toJSON(this).render(true).toString();
    	return json;
    }
    
	public String getHelperSubject() {
		return helperSubject;
	}
	public void setHelperSubject(String helperSubject) {
		this.helperSubject = helperSubject;
	}
	public String getHelperBook() {
		return helperBook;
	}
	public void setHelperBook(String helperBook) {
		this.helperBook = helperBook;
	}
	public String getHelperSubscriberId() {
		return helperSubscriberId;
	}
	public void setHelperSubscriberId(String helperSubscriberId) {
		this.helperSubscriberId = helperSubscriberId;
	}
	public String getHelperSpecialCode() {
		return helperSpecialCode;
	}
	public void setHelperSpecialCode(String helperSpecialCode) {
		this.helperSpecialCode = helperSpecialCode;
	}
	
	/**
	 * Null-safe equality that treats any null as unequal: ("a","a") gives true, (null,null) gives
	 * false.
	 */
	public static boolean isStringEqualTo(String s1, String s2) {
		if (s1 == null || s2 ==null)
			return false;
		return s1.equals(s2);
	}
	
	
	/**
	 * The queue is chosen by this member's client id together with the four restriction values
	 * loaded from or saved to RT_CLUB_HELPER.
	 */
	public CollabHelperQueueView getHelperQueueView() {
		return CollabHelperQueueManager.getInstance().getHelperQueue(getClientId(), helperSubject, helperBook, helperSubscriberId, helperSpecialCode);
		
	}
	
	/**
	 * Returns null when neither cookie leads to a member.
	 */
	public static CollabClubMemberInfo getCollabClubMemberInfo(Cookie cookies[]) throws Exception {
		String id  = BelroRiaUtilities.getCookie(cookies,"belroria_registration");
		String cid = BelroRiaUtilities.getCookie(cookies,"hm_client_id");
		/* If we have a belroria_registration cookie (not marked "ST") look the member up
		 * by subscriber id, otherwise fall back to the client id cookie
		 */
		CollabClubMemberInfo member=null;
		// The "ST" test reads the raw cookie value, while the subscriber id below is taken from
		// the URL-decoded value, using token positions as SbUtilities.getToken defines them.
		if(id.length() > 0 && 
				!SbUtilities.getToken(id,2,":").equals("ST") ) {
			// this is a regid lookup
			String regid = SbUtilities.getToken(URLDecoder.decode(id,"utf-8"),1,":");
			member = CollabClubMemberInfo.getOrCreateMemberBySubscriberId(regid);	
		}
		else if(cid.length() > 0) {
			member = CollabClubMemberInfo.getOrCreateMemberByClientId(cid);
		}		
		return member;
	}
		
	/**
	 * Expects URL-encoded JSON. It is decoded as UTF-8 before parsing, and parse or mapping errors
	 * are printed and then rethrown unchanged.
	 */
	public static CollabClubMemberInfo fromJson(String json) throws Exception {
		json = URLDecoder.decode(json,"utf-8");
		StringReader sReader = new StringReader(json);
		try {
			JSONParser jsonParser = new JSONParser(sReader);
			JSONValue value = jsonParser.nextValue();
			return (CollabClubMemberInfo) JSONMapper.toJava(value, CollabClubMemberInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	
	/**
	 * Delegates to CollabNotificationManager, passing this member's client id and the caller's
	 * current sid.
	 */
	public List<CollabNotification> getNotifications(int currentSid) throws Exception {
		return CollabNotificationManager.getInstance().getNotifications(clientId, currentSid);
	}
	public boolean isHelperActive() {
		return helperActive;
	}
	public void setHelperActive(boolean helperActive) {
		this.helperActive = helperActive;
	}
	public String getHelperMessageActive() {
		return helperMessageActive;
	}
	public void setHelperMessageActive(String helperMessageActive) {
		this.helperMessageActive = helperMessageActive;
	}
	public String getHelperMessageInactive() {
		return helperMessageInactive;
	}
	public void setHelperMessageInactive(String helperMessageInactive) {
		this.helperMessageInactive = helperMessageInactive;
	}
	/**
	 * Picks the active or inactive message by helperActive and uses a fixed fallback when that
	 * message is null or empty. For example, first "A", last "B", active with message_active ""
	 * gives "[A B]: Is available right now!". Null names print as "null".
	 */
	public String getHelperMessage() {
		String msg= isHelperActive()?getHelperMessageActive():getHelperMessageInactive();
		if(msg==null || msg.length()==0) {
			msg = (isHelperActive())?"Is available right now!":"Is unavailable right now";
		}
		return String.format("[%s %s]: %s", getFirstName(), getLastName(), msg);
	}
}
