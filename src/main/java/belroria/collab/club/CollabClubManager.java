/*
 * Keeps club member accounts in RT_CLUB_MEMBER. The static signup method inserts a row under a
 * newly generated client id and emails a link carrying that id, and validateAccount sets the
 * validated flag when the link is used. On the lazily created singleton, setMemberLastActivity
 * stamps a member's last activity and getActiveMembers lists recently active members. A flush hook
 * clears the singleton, so the next getInstance call builds a fresh one.
 */
package belroria.collab.club;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.collab.CollabManager;
import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.mail.SbMailManager;

/** Manages collab club subscriptions to Belroria Collab system
 * 
 *  Handles club member signup, account validation and
 *  tracking of member activity.
 *  
 */
public class CollabClubManager {

	
	private static CollabClubManager __instance;
	/**
	 * Creates the instance on first use and again after a flush has reset __instance to null.
	 */
	public static CollabClubManager getInstance() {
        if(__instance == null)
        	__instance = new CollabClubManager();
        return __instance;
	}
	
	Logger _logger = LoggerFactory.getLogger(getClass());
	List<String> _activeMembers = new ArrayList<String>();
	
	private CollabClubManager() {
	}

    static {
        // Registered once when the class loads; dropping the instance makes the next getInstance
        // call start from a new object with new fields.
        BelroriaFlusher.getInstance().addFlushable(new Flushable() {
            public void flush() {
                __instance = null;
            }
        });
    }	

    /** set member's last activity field to right now
     * 
     * @param conn
     * @param clientId
     */
    public void setMemberLastActivity(Connection conn, String clientId) {
    	// The caller owns the connection. Errors are logged, not thrown, so a failed stamp never
    	// stops the caller. A count of zero means no row has this client_id.
    	PreparedStatement stmt = null;
    	try {
    		String sql = "update RT_CLUB_MEMBER set last_activity = now() " +
    			                "where client_id = ?";
    		stmt = conn.prepareStatement(sql);
    		stmt.setString(1, clientId);
    		int cnt = stmt.executeUpdate();
    		if(cnt == 0) {
    			_logger.info("could not update activity for client.  No such client_id: " + clientId);
    		}
    	} catch(Exception e) {
    		_logger.warn("Could not set last_activity for: " + clientId,e);
    	} finally {
    	    // Passes null for the connection, so only the statement is released and the caller's
    	    // connection stays open.
    	    SqlUtilities.releaseResources(null,stmt,null);
    	}
    }
    
    /** Get list of club members active in the last hour
     * 
     * @return
     * @throws BelroRiaException
     */
    public List<String> getActiveMembers() throws BelroRiaException {
    	
    	// The join keeps only members who have at least one row in RT_SESSION_MESSAGES, and
    	// distinct removes duplicates. For example, a member active 20 minutes ago with three
    	// messages appears once, while a member last active two hours ago is left out.
    	String sql = "select distinct c.client_id " +
    			     "from   RT_CLUB_MEMBER c,RT_SESSION_MESSAGES m " + 
    			     "where  last_activity > DATE_SUB(now(), interval 1 HOUR) " +
    			         "and    c.client_id = m.cid ";
    	
    	Connection conn=null;
    	Statement stmt=null;
    	List<String> users = new ArrayList<String>();
    	try {
    		conn = HMConnectionPool.getConnection();
    		stmt = conn.createStatement();
    		ResultSet rs = stmt.executeQuery(sql);
    		
    		while(rs.next()) {
    			users.add(rs.getString(1));
    		}
    		
    	} catch(SQLException se) {
    		// No rows gives an empty list; only SQL failures become a BelroRiaException.
    		throw new BelroRiaException(se,"Could not get active members");
    	} finally {
    		SqlUtilities.releaseResources(null,stmt,conn);
    	}
    	return users;
    }

    
    /** Add a user to database (club members) 
     * 
     * @param email
     * @param first
     * @param last
     * @param nickname
     * @param password
     * @throws Exception
     */
    public static String signup(String email, String first, String last, String nickname, String password) throws Exception {
		
		// Uses the club database connection rather than the pool. A null argument fails with a
		// NullPointerException at trim, after the client id has been made.
		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection();
		
		String sql = "insert into RT_CLUB_MEMBER (client_id, email, first,last,nickname, password, private_session)" +
                     " values (?,?,?,?,?,?,'')";
		
		PreparedStatement pStat = conn.prepareStatement(sql);
		// The id is generated before the insert and is reused both in the validation link and as
		// the return value.
		String client_id = CollabManager.getInstance().createClientId();
		try {
			pStat.setString(1,client_id.trim());
			pStat.setString(2,email.trim());
			pStat.setString(3,first.trim());
			pStat.setString(4,last.trim());
			pStat.setString(5,nickname.trim());
			pStat.setString(6,password.trim());
			pStat.execute();
			
			
			// Send an email to validate account
			String Subject="Belroria club signup";
			String host = BelroRiaProperties.getInstance().getBelroRiaHomeURI();
			
			StringBuffer EmailText = new StringBuffer();
			EmailText.append("<h3>" + first + " " +  last + ",</h3><br>");
			EmailText.append("Welcome to Belroria Collab Club. Please click the following link to validate your account ");
			//clicking on the link will call club/_validate_account.jsp
			EmailText.append("<br><br><a href=\"" + host + "collab/club/_validate_account.jsp?client_id="+client_id +"\">Validate Account</a><br><br>");
			EmailText.append("If that click doesn't work, please copy the following link");
			EmailText.append(" and paste it in your favorite web browser.<br><br>");
			EmailText.append(host + "collab/club/_validate_account.jsp?client_id="+client_id);
			EmailText.append("<br><br>Thank You,<h4>Collab.example</h4>");			 
			String[] asEmail={email};
            
            // A mail failure is printed and swallowed, so the inserted row stays and the client id
            // is still returned.
            try {
    			SbMailManager.getInstance().sendMessage(Subject,EmailText.toString(),asEmail,"admin@club.example","text/html");
            }
            catch(Exception e) {
            	e.printStackTrace();
            }
            			
		} catch(Exception err) {
			throw err;
		} finally {
			pStat.close();
			//do not close clubs database connection 
		}
		return client_id;
    }
    
    /** A user has clicked the email link that validates account
     * 
     * @param client_id
     * @throws Exception
     */
    public static boolean validateAccount(String client_id) throws Exception {
		// Stays true unless the update matches no row for this client_id.
		boolean rt =true; //will return false if account not found
		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection();
        String sql = "update RT_CLUB_MEMBER set validated=1 where client_id=?";
		PreparedStatement pStat = conn.prepareStatement(sql);
		try {
			pStat.setString(1,client_id);
			int result = pStat.executeUpdate();
			if(result==0){
				rt = false;
			}
		} catch(Exception err) {
			throw err;
		} finally {
			pStat.close();
		}
		return rt;    	
    }

}
