/*
 * Stores whiteboard drawing commands as rows of RT_SESSION_WHITEBOARD, one per command, keyed by
 * session id (sid) and numbered by a database-generated whiteboard_id. saveWhiteBoardData is the
 * single write path; eraseWhiteBoard, clearWhiteBoard and duplicateWhiteboardToCurrent all insert
 * through it. Reads replay a session's rows in id order and keep only what follows the last erase
 * or clear. duplicateWhiteboardToCurrent rebuilds an earlier state by re-inserting it after a
 * fresh clear. One shared instance caches the insert statement per connection, and a flusher drops
 * that instance.
 */
package belroria.whiteboard;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.collab.CollabMessageContext;
import belroria.collab.CollabSessionManager;
import belroria.collab.resource.CollabSessionResourceManager;
import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;

import java.io.BufferedInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import sb.util.SbUtilities;

/** Manage operations with whiteboard data
 * 
 *
 */

public class WhiteBoardManager {
	/**
	 * Created lazily by getInstance and set back to null by the flusher registered in the static
	 * block.
	 */
	private static WhiteBoardManager __instance;

	/** Get new or existing instance.
	 * 
	 * @return
	 * @throws BelroRiaException
	 */
	static public WhiteBoardManager getInstance() throws BelroRiaException
	{
		// The next call after a flush builds a fresh instance, with an empty statement cache.
		if (__instance == null)
			__instance = new WhiteBoardManager();

		return __instance;
	}

	private WhiteBoardManager() {
	}
	
	/** Get all whiteboard drawing commands for sid up to maxWhiteboardId (0 means no limit),
	 *  starting after the last erase or clear, as strings in the following format:
	 * 
	 * <command> <client_id> <whiteboard_id>:<command_data>
	 * 
	 * Only the last resource command is kept and it is appended at the end.
	 * 
	 * @param sid
	 * @param maxWhiteboardId
	 * @return
	 * @throws BelroRiaException
	 */
	public String[] getWhiteBoardAll(int sid, int maxWhiteboardId) throws BelroRiaException {

		PreparedStatement ps = null;
		
		// Zero becomes Integer.MAX_VALUE, so "whiteboard_id <= ?" matches every row of the
		// session.
		if(maxWhiteboardId == 0) {
			maxWhiteboardId = Integer.MAX_VALUE;
		}
        
        List<String> lines = new ArrayList<String>();

        try {
        	int LIMIT = 50;
	        	
		        // Ordering by whiteboard_id gives insertion order, which the erase and clear
		        // handling below depends on.
		        String sql = "select command, command_data, whiteboard_id, client_id from RT_SESSION_WHITEBOARD WHERE sid =  ? and whiteboard_id <= ?  order by whiteboard_id";
	        	
	        	ps = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection().prepareStatement(sql);
	        	ps.setInt(1, sid);
	        	ps.setInt(2, maxWhiteboardId);
	        	ResultSet rs = ps.executeQuery();
	        	
	        	String lastResourceCommand = null;
	        	while (rs.next()) {
	        	    String command = rs.getString("command");
	        	    String commandData = rs.getString("command_data");
	           	    String clientId = rs.getString("client_id");
	           	    int whiteboardId = rs.getInt("whiteboard_id");
	        	    // Example: rows 1 resource R, 2 line A, 3 erase, 4 line B give ["line c 4:B",
	        	    // "resource c 1:R"]. If row 3 were a clear, the result would be only ["line c
	        	    // 4:B"].
	        	    if(command.equals("clear")) {
	        	    	lines.clear();
	        	    	lastResourceCommand=null;
	        	    }
	        	    else if(command.equals("erase")) {
	        	    	lines.clear();
	        	    }
	           	    else if (command.equals("resource")) {
	           	    	// A later resource row replaces an earlier one, so at most one survives.
	           	    	lastResourceCommand = String.format("%s %s %d:%s", command,clientId,whiteboardId,commandData);
	           	    }
	           	    else {
	               	    lines.add(String.format("%s %s %d:%s", command,clientId,whiteboardId,commandData));
	           	    }
	        	}
	        	
	        	if(lastResourceCommand != null) {
	        		// The surviving resource always comes after every drawing line.
	        		lines.add(lastResourceCommand);
	        	}
           
        }
        catch(Exception e) {
        	// Any failure, including a SQL error, is rethrown wrapped in BelroRiaException.
        	throw new BelroRiaException(e, "Error adding whiteboard data.");
        }
        finally {
        	try {
        		ps.close();
        	}
        	catch(Exception e) {
        		/* ignore */
        	}
        }

        return lines.toArray(new String[lines.size()]);
	}	

	
	/**
	 * The cached insert statement and the connection it was prepared on. saveWhiteBoardData reads
	 * and replaces both, and it is synchronized, so calls do not interleave their parameter
	 * setting and execution.
	 */
	PreparedStatement _preStat;
	Connection _lastConnection;
	
	String sql = "insert into RT_SESSION_WHITEBOARD(client_id, sid, command, command_data,insert_time_mills)values(?,?,?,?,?)";
	
	/**
	 * Returns the new row's generated whiteboard_id, or -1 without touching the database when type
	 * or typeData is null.
	 */
	public synchronized int saveWhiteBoardData(String clientId,int sid,String type,String typeData) throws BelroRiaException {
	    if(type != null && typeData != null) {
	        
        	// Each single quote in the data is replaced with "&quot;" before it is stored.
        	if(typeData.indexOf("'") > -1) {
        		typeData = SbUtilities.replaceSubString(typeData, "'", "&quot;");
        	}
        	
		    try {
		    	Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection();
		    	
		    	// reuse the prepared insert while the connection stays the same
		    	if(_lastConnection != conn) {
		    		_lastConnection = conn;
		    		// RETURN_GENERATED_KEYS is needed for the getGeneratedKeys call below to
		    		// return the new whiteboard_id.
		    		_preStat = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		    	}
		    	
	        	PreparedStatement ps = _preStat;
	    		ps.setString(1,clientId);
	    		ps.setInt(2, sid);
	    		ps.setString(3, type);
	    		ps.setString(4, typeData);
	    		ps.setLong(5, System.currentTimeMillis());
	    		
	    		int count = ps.executeUpdate();	    		
	    		// Exactly one inserted row is expected. Any other count is turned into a
	    		// BelroRiaException.
	    		if(count != 1) {
	    			throw new Exception(String.format("Could not add new white board command: %s:%s", type, typeData));
	    		}
	    		else {
	    			ResultSet rs = ps.getGeneratedKeys();
	    			int whiteboardId = 0;
	    			// A missing generated key throws, which also ends up wrapped in
	    			// BelroRiaException.
	    			if(rs.next()) {
	    				whiteboardId = rs.getInt(1);
	    			}
	    			else {
	    				throw new RuntimeException("MYSQL : No generated whiteboard_id.");
	    			}
	    			return whiteboardId;
	    		}
	    	
		    }
		    catch(Exception e) {
		    	throw new BelroRiaException(e, "Error adding whiteboard data.");
		    }
	    }
	    else {
	    	return -1;
	    }
	}


	/** Erase the white board for this SID.
	 * 
	 * @param clientId
	 * @param sid
	 * @throws BelroRiaException
	 */
	public int eraseWhiteBoard(String clientId, int sid) throws BelroRiaException {
		try {
			// Inserts an "erase" marker row with empty data and returns its id. Reads ignore
			// everything drawn before that id.
			int whiteboardId = saveWhiteBoardData(clientId, sid, "erase","");
			return whiteboardId;
		}
		catch(Exception e) {
			throw new BelroRiaException(e, "Error deleting whiteboard data.");
		}
	}

	/** Clear the white board for this SID.
	 * 
	 * @param clientId
	 * @param sid
	 * @throws BelroRiaException
	 */
	public int clearWhiteBoard(String clientId, int sid) throws BelroRiaException {
		try {
			// Inserts a "clear" marker row. Unlike erase, it also discards the last resource when
			// history is read back.
			int whiteboardId =saveWhiteBoardData(clientId, sid, "clear","");
			return whiteboardId;
		}
		catch(Exception e) {
			throw new BelroRiaException(e, "Error clearing whiteboard data.");
		}
	}

	/** Save a whiteboard resource
	 * 
	 * @param queryString
	 * @param bis
	 * @throws Exception
	 */
	public int saveWhiteBoardResource(String queryString,
			BufferedInputStream bis) throws Exception {		
		CollabSessionResourceManager resourceManager = CollabSessionResourceManager.getInstance();
		// Delegates storage to CollabSessionResourceManager and returns whatever saveResource
		// returns.
		return resourceManager.saveResource(bis);
	}

	
	
	
	/** Send a whiteboard show command
	 * 
	 * @param clientId
	 * @param sid
	 * @throws Exception
	 */
	public void sendNonPermCommand_ShowWhiteboard(String clientId, int sid)
			throws Exception {
		String msg = "$WHITEBOARD$ show";
		// A "$WHITEBOARD$ show" message sent as "$SYS". It is queued on the session's collab
		// session and not stored in the whiteboard table.
		CollabMessageContext solContext = new CollabMessageContext(sid, System.currentTimeMillis(), null, msg, "$SYS", null);
		// The requesting client is excluded, so only the other participants receive it.
		solContext.setExcludeClient(clientId);
		CollabSessionManager.getInstance().getCollabSession(new Integer(sid)).addNewMessage(solContext);
	}


	/**
	 * Re-inserts the visible whiteboard state as of whiteBoardId as new rows of the same session,
	 * attributed to clientId. After this, the current board matches that earlier snapshot.
	 */
	public void duplicateWhiteboardToCurrent(String clientId, int sid, int whiteBoardId) throws Exception {
        PreparedStatement ps = null;
        
        List<String> lines = new ArrayList<String>();

        try {
	        String sql = "select command, command_data, whiteboard_id, client_id from RT_SESSION_WHITEBOARD WHERE sid =  ? and whiteboard_id <= ?  order by whiteboard_id";
	        	
	        ps = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection().prepareStatement(sql);
        	ps.setInt(1, sid);
        	ps.setInt(2, whiteBoardId);
        	ResultSet rs = ps.executeQuery();
        	

        	String lastResource=null;
        	while (rs.next()) {
        	    String command = rs.getString("command");
        	    String commandData = rs.getString("command_data");
        	    // Uses the same erase/clear/resource filtering as getWhiteBoardAll, but keeps each
        	    // surviving row as "command|data" for re-saving.
        	    if(command.equals("erase")) {
        	    	lines.clear();
        	    }
        	    else if (command.equals("clear")) {
        	    	lines.clear();
        	    	lastResource=null;
        	    }
           	    else if (command.equals("resource")) {
           	    	lastResource = command + "|" + commandData;
           	    }
           	    else {
               	    lines.add(command + "|" + commandData);
           	    }
        	}			    			         
        	
        	
        	if(lastResource != null) {
        		lines.add(lastResource);
        	}
        }
        finally {
        	try { ps.close(); } catch(Exception e) { /* ignore */}
        }
    	
    	// The leading clear makes the copied rows replace whatever was on the board, not add to
    	// it.
    	lines.add(0, "clear|");
    	
    	// Each line is split back into command and data and saved in order. The copies get new ids
    	// after all existing rows.
    	for(String line: lines) {
    		String c = SbUtilities.getToken(line,1,"|");
    		String d = SbUtilities.getToken(line,2,"|");
    		saveWhiteBoardData(clientId,sid,c,d);
    	}
	}
	
    static {
    	// On flush the singleton is discarded, so the next getInstance creates a new one.
    	BelroriaFlusher.getInstance().addFlushable(new Flushable() {			
			@Override
			public void flush() {
				__instance=null;				
			}
		});
    }

}
