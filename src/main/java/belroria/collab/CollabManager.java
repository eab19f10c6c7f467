/*
 * Process-wide singleton that stores collaboration sessions and their chat logs in the RT_SESSION,
 * RT_SESSION_MESSAGES and RT_SESSION_KEYS tables through pooled JDBC connections. Creating a
 * session inserts the session row, logs a first message under cid 1 and returns the sid joined to
 * a human key. saveMessageData appends chat messages and, for messages that are not system
 * messages, queues an activity notification for every other client found in that session's log.
 * Other methods search, list, delete and send email invitations for sessions. Each database method
 * takes and releases its own connection, and a registered flusher drops the singleton.
 */
package belroria.collab;

import belroria.BelroRiaException;
import belroria.BelroRiaUtilities;
import belroria.collab.club.notification.CollabNotification;
import belroria.collab.club.notification.CollabNotificationManager;
import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.mail.SbMailManager;
import sb.util.SbException;
import sb.util.SbUtilities;

public class CollabManager {
	
	/**
	 * Created on the first getInstance call and cleared by the flusher registered in the static
	 * block, after which the next call builds a new instance.
	 */
	private static CollabManager __instance;
	public static CollabManager getInstance() {
		if(__instance == null)
			__instance = new CollabManager();
		return __instance;
	}

	Logger _logger = LoggerFactory.getLogger(CollabManager.class);

	
	private CollabManager() {
	}
	
	/**
	 * Holds no resources; the flusher calls it just before discarding the instance.
	 */
	public void releaseResources() {
	}

	/**
	 * Counts session rows joined to a key row whose sid_key equals the argument. It returns "OK"
	 * when at least one matches and otherwise a readable not-found message. A query or connection
	 * error is only logged and also yields the not-found message, so callers cannot tell an error
	 * from a missing session.
	 */
	public String sessionSearch(String session) throws SbException {
		
		Connection conn=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		try {
			String sql = 
					"select count(*) " +
					" from RT_SESSION s, RT_SESSION_KEYS k " +
					" where s.sid = k.sid " +
					" and k.sid_key = ?";
			conn = HMConnectionPool.getConnection();
			ps = conn.prepareStatement(sql);
			ps.setString(1, session);
			
			rs = ps.executeQuery();
			// count(*) always returns exactly one row, so this next() is expected to land on it.
			rs.next();
			if(rs.getInt(1) > 0) {
				return "OK";
			}
		}
		catch(Exception e) {
			_logger.info("Error searching for session '" + session + "'", e);
		}
		finally {
			SqlUtilities.releaseResources(rs, ps, conn);
		}
		return "session '" + session + "' does not exist";
	}
	
	/**
	 * Create a new collaboration session.
	 * 
	 * @return the new session as 'sid:humanKey'
	 * @throws SbException
	 */
	public String createNewCollabSession(String clientId, String id, String userName, String guid, int step) throws SbException {
		Connection conn=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		userName="";
		
		try {
			// create the session record
			String sql =
				"insert into RT_SESSION(client_id, subscriber_id, problemindex, user_name, create_time, comments)" +				
				"values(?,?,?,?,?,?)";
			conn = HMConnectionPool.getConnection();
			// The driver is asked for the generated sid because the log message and the human key
			// both need it.
			ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);	
			ps.setString(1, clientId);
			ps.setString(2, id);
			ps.setString(3, guid);
			ps.setString(4, userName);
			ps.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
			ps.setString(6, "");
			
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();			
			
			int sessionId=0;
			if (rs.next())
				sessionId = rs.getInt(1);
			else {
				// Without a generated key there is no sid to link messages or keys to; the catch
				// below wraps this as SbException.
				throw new RuntimeException("MYSQL : No generated keys.");
			}
			// The first statement is closed here because finally only releases whatever ps holds
			// last.
			ps.close();
			
			// add message to log
			sql = "insert into RT_SESSION_MESSAGES(sid, cid, user_name, message_time,message_time_with_mills, message, problemindex, step)" +
				  "values(?,?,?,?,?,?,?,?)";
			ps = conn.prepareStatement(sql);
			ps.setInt(1,sessionId);
			// cid 1 marks this creation entry as a system row; findClientsInSession excludes cid
			// '1', so it never counts as a participant.
			ps.setInt(2,1);
			ps.setString(3, userName);			
			ps.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			ps.setLong(5, System.currentTimeMillis());
			ps.setString(6, "New session created");
			ps.setString(7,guid);
			ps.setInt(8,step);
			ps.executeUpdate();
			
			// Example: sid 42 with key K returns "42:K". CollabChatServlet splits this on ':' and
			// looks the session up by the part after it.
			String humanKey = SessionKeyManager.getInstance().getSessionKey(sessionId);
			return sessionId + ":" + humanKey;
		}
		catch(Exception e) {
			throw new SbException(e);
		}
		finally {
			SqlUtilities.releaseResources(rs, ps, conn);
		}
	}
		
	/** Currently always creates a new collaboration session
	 * 
	 * @param guid - problem index
	 * @throws SbException
	 */
	public String getOrCreateNewCollabSession(String clientId, String id, String userName, String guid, int step) throws SbException {
		// Delegates straight to createNewCollabSession, so every call inserts a new session row.
		return createNewCollabSession(clientId, id, userName, guid, step);
	}
	
	/**
	 * Remove the session
	 * 
	 * @param sid
	 * @throws SbException
	 */
	public void removeSession(int sid) throws SbException {
		Connection conn=null;
		PreparedStatement ps=null;
		try {
			conn = HMConnectionPool.getConnection();
			LoggerFactory.getLogger(getClass()).info("Removing session: " + sid);
			// The session's messages are deleted before its row, so no log rows are left for a
			// removed sid. Both deletes use the same connection.
			String sql = "delete from RT_SESSION_MESSAGES where sid = ?";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, sid);
			ps.executeUpdate();
			ps.close();
			sql = "delete from RT_SESSION where sid = ?";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, sid);
			ps.executeUpdate();
		}
		catch(Exception e) {
			throw new SbException(e);
		}
		finally {
			SqlUtilities.releaseResources(null,ps,conn);
		}
	}

	/**
	 * Builds a JSON array string from the newest message rows, at most 50, each joined to its
	 * session and key. clientId narrows the rows to one client, and filter is matched as a
	 * substring against seven columns. With no filter, only messages from the start of the
	 * previous day onward are returned. Any error prints a stack trace and returns an empty string
	 * instead of throwing.
	 */
	public String getSessions(String clientId, String filter) throws Exception {
	    Connection conn=null;
	    PreparedStatement stmt=null;
	    ResultSet rs=null;
	    
	    try {
	        conn=HMConnectionPool.getConnection();
	        
	        String sqlNewMsgs =
                "select m.user_name as message_user, m.message_time, m.message, r.*, k.sid_key," +
                "'' as textname, '' as problemindex " +
                " from RT_SESSION_MESSAGES m, RT_SESSION r, RT_SESSION_KEYS k " +
                " where r.sid = m.sid " +
                " and   k.sid = r.sid ";
            // Placeholders are appended in the same order that the binding code below fills them.
            if (clientId != null)
                sqlNewMsgs += " AND  client_id = ?";
            if (filter != null) {
            	// search filter
                sqlNewMsgs += " AND (  client_id like ?";                
                sqlNewMsgs += " OR subscriber_id like ?";
                sqlNewMsgs += " OR m.problemindex like ?";
                sqlNewMsgs += " OR m.user_name like ?";
                sqlNewMsgs += " OR m.message like ?";
                sqlNewMsgs += " OR m.sid like ?";
                sqlNewMsgs += " OR sid_key like ?";
                sqlNewMsgs +=  ")";
            }
            else { // default to one day history
                sqlNewMsgs += " and   m.message_time between (" +
                		"(CURRENT_date() - INTERVAL 1 DAY)) and now()  ";            	
            }
            sqlNewMsgs += " ORDER BY message_time_with_mills desc";
            sqlNewMsgs += " LIMIT 50";
	        stmt = conn.prepareStatement(sqlNewMsgs);
	        // Example: clientId "c1" with filter "ab" binds "c1" at index 1 and "%ab%" at indexes
	        // 2 through 8. With filter null, only index 1 is used.
	        int paramIndex = 1;
	        if (clientId != null)
	            stmt.setString(paramIndex++, clientId);
	        if (filter != null) {
	            String likeFilter = "%" + filter + "%";
	            // Seven matches the number of like placeholders added above, so the two must
	            // change together.
	            for (int i = 0; i < 7; i++)
	                stmt.setString(paramIndex++, likeFilter);
	        }
	        System.out.println("SESSIONS SQL: " + sqlNewMsgs);
	        
	        rs=stmt.executeQuery();
	        
	        JSONArray ja = new JSONArray();
	        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d HH:mm");
	        // Each message row yields one object, so a session with several recent messages
	        // appears several times, newest first.
	        while(rs.next()) {
	        	TutorSession tSession = new TutorSession(rs.getString("sid"), rs.getString("sid_key"), rs.getString("subscriber_id"),
	        			rs.getString("user_name"), rs.getString("textname"), rs.getString("problemindex"), SbUtilities.getDate(rs.getTimestamp("create_time")),
	        			rs.getString("comments"));
	        	
	        	String lastMessageTime = format.format(SbUtilities.getDate(rs.getTimestamp("message_time")));
	        	JSONObject jo = new JSONObject();
	        	jo.put("sid", tSession.getTid());
	        	jo.put("sidKey", tSession.getTidKey());
	        	jo.put("subscriberId", tSession.getSubscriberId());
	        	jo.put("creatorName", tSession.getCreatorName());
	        	jo.put("textName", tSession.getTextName());
	        	jo.put("problemIndex", tSession.getProblemIndex());
	        	jo.put("createTime", format.format(tSession.getDateCreated()));
	        	jo.put("lastMessageTime", lastMessageTime);
	        	jo.put("userName", rs.getString("message_user"));
	        	jo.put("lastMessage", rs.getString("message"));
	        	ja.put(jo);
	        }
	        
	        return ja.toString();
	    }
	    catch(Exception e) {
	    	e.printStackTrace();
	    	return "";
	    }
	    finally {
	        SqlUtilities.releaseResources(rs, stmt, conn);
	    }
	}

	/**
	 * Example: a clock reading of 12345 ms gives "hm_client_12345"; calls within the same
	 * millisecond return the same id.
	 */
	public String createClientId() {
		return "hm_client_" + System.currentTimeMillis();
	}
    
	/**
	 * inviteToChat replaces the $$MESSAGE$$, $$LINK$$ and $$URL$$ placeholders in this template.
	 */
	String inviteMessage = 
			"<html>" + 
			"  <body>" +			
			"     <p>Hello,<p>" +
			"     <p>You have been invited to participate in a Acme Math Remote Tutor session.</p>" +
			"     <p>$$MESSAGE$$</p>" +
			"     <p>Click <a href='$$LINK$$'> here </a> to join tutor session</p>" + 
			"     <p>Or, you can enter this URL into your browser: $$URL$$</p>" +
			"     <p>Thank You</a>" +			
			"  </body>" +
			"</html>";
	String subject = "Acme Math Remote Tutoring Session Invitation";
	private static final String SELECT_SID_SQL = "select * from RT_SESSION where sid = ? ";
	
    /**
     * Reads the session's problem index and builds a solution link from it. It then takes the chat
     * URL from CollabSession, fills the invite template and mails it. A database error becomes an
     * SbException before any mail is sent.
     */
    public String inviteToChat(int sessionId, String emailAddress, String message) throws SbException {
    	String link= "http://tutor.example/solution?r=true&sid="+sessionId+"&index=";
    	
    	String guid="";
    	Connection conn=null;
    	PreparedStatement ps=null;
    	ResultSet rs=null;
		try {
			conn = HMConnectionPool.getConnection();
			ps = conn.prepareStatement(SELECT_SID_SQL);
			ps.setInt(1, sessionId);
			rs = ps.executeQuery();
			rs.next();
			guid = rs.getString("problemindex");
		} catch (SQLException se) {
			throw new SbException("unable to retrieve problem index");
		} finally {
			SqlUtilities.releaseResources(rs,ps,conn);
		}
		// Example: sid 7 with problem index P gives a link ending in sid=7&index=P&rt_client=true.
		link += guid + "&rt_client=true";
    	
    	CollabSession collabSession = new CollabSession(sessionId);
    	String url = collabSession.getChatLink();

    	String msg = SbUtilities.replaceSubString(inviteMessage,"$$LINK$$",link);
    	msg = SbUtilities.replaceSubString(msg, "$$URL$$",url);
    	msg = SbUtilities.replaceSubString(msg, "$$MESSAGE$$",message);
    	SbMailManager.getInstance().sendMessage(subject,msg, emailAddress, "collaboration@tutor.example");
    	return "Email Sent";
    }
    
    /**
     * The column order here fixes the parameter indexes that saveMessageData binds.
     */
    String sql="insert into RT_SESSION_MESSAGES(sid,cid,user_name,message,message_location,pointer_xy,message_time,message_time_with_mills)values(?,?,?,?,?,?,?,?)";
    int msgId=0;
    /** Save one message to the chat log and notify the other clients in the session
     * 
     * @throws SbException
     */
    synchronized public void saveMessageData(int sid, String cid, String userName, String msg, String messageLocation, String pointerXy) throws SbException {
    	
    	// Invalid location JSON is only logged; the message is still saved with that location.
    	if(messageLocation != null && messageLocation.length() > 0) {
    		if(!BelroRiaUtilities.isValidJson(messageLocation)) {
    			_logger.info("WARNING: location is invalid JSON markup: " + messageLocation);
    		}
    	}
    		
    	Connection conn=null;
    	
    	PreparedStatement preparedStatement=null;
    	try {
    		// Because the method is synchronized on the singleton, saves run one at a time; each
    		// save still opens its own connection.
    		conn = HMConnectionPool.getConnection();
			preparedStatement = conn.prepareStatement(sql);
			
			preparedStatement.setInt(1,sid);
			preparedStatement.setString(2,cid);
			preparedStatement.setString(3,userName);
			preparedStatement.setString(4,msg);
			preparedStatement.setString(5,messageLocation);
			preparedStatement.setString(6,pointerXy);
			// add millisecond timestamp -- so sorting by it works
			long mills = System.currentTimeMillis();
			// The same millisecond value fills message_time and message_time_with_mills, and
			// getSessions sorts by the latter.
			java.sql.Timestamp ts = new java.sql.Timestamp(mills);
			preparedStatement.setTimestamp(7, ts);
			preparedStatement.setLong(8, mills);
			
			_logger.debug(String.format("%s %s add message: %s", cid, sid, msg));
			
			// Any count other than one inserted row is an error; the BelroRiaException is caught
			// below and rethrown as SbException.
			int rows = preparedStatement.executeUpdate();
			if(rows != 1)
				throw new BelroRiaException("Message data could not be saved");
			else {
				// now notify other clients
				if(!msg.startsWith("$SYS$")) {	// don't notify on system messages
					// The lookup runs after the insert, so the sender's own cid is in the list and
					// is skipped in the loop. It opens a second connection while this one is still
					// held. On failure it returns an empty list, and then nobody is notified.
					List<String> participants = findClientsInSession(sid);
					for(String clientId : participants) {
						if(clientId.equals(cid)) {
							continue;	// don't tell the session that caused the update, obviously
						}
						// One 'activity' notification is saved for each other client, carrying the
						// session id, the sender's cid and the sender's name.
						CollabNotification not = new CollabNotification(clientId, sid, cid, userName);
						CollabNotificationManager cnm = CollabNotificationManager.getInstance();
						cnm.saveNotification("activity", not);
					}
					
				}
			}
		}
		catch(Exception e) {
			throw new SbException(e);
		}
    	finally {
            SqlUtilities.releaseResources(null,preparedStatement,conn);
   	    } 
}
    	
    /**
     * Excludes cid '1', the system id that createNewCollabSession writes.
     */
    String sqlCheckClient = "select distinct cid from RT_SESSION_MESSAGES where sid = ? and cid <> '1'";
    /** Get a list of unique cid's in a session
     */
    private List<String> findClientsInSession(int sid) {
    	// Errors are printed and whatever was read so far is returned, so callers never see an
    	// exception.
    	List<String> list = new ArrayList<String>();

    	Connection conn=null;
    	PreparedStatement prepClientCheck=null;
    	ResultSet rs=null;
    	try {
    		conn = HMConnectionPool.getConnection();
	    	prepClientCheck = conn.prepareStatement(sqlCheckClient);
	    	prepClientCheck.setInt(1, sid);
	    	rs = prepClientCheck.executeQuery();
	    	while(rs.next()) {
	    		list.add(rs.getString(1));
	    	}
	    	
    	}
    	catch(Exception e) {
    	    e.printStackTrace();	        	
    	}
    	finally {
            SqlUtilities.releaseResources(rs,prepClientCheck,conn);	        		
    	}
    	
    	
    	return list;
    }
    
    static {
		// Registers a flush hook once, at class load; flushing releases and drops the singleton so
		// that getInstance rebuilds it.
		BelroriaFlusher.getInstance().addFlushable(new Flushable(){
			@Override
			public void flush() {
				if (__instance != null)
					__instance.releaseResources();
				
				__instance = null;
			}});    	
    }
    
}
