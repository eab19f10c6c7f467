/*
 * Represents one collaboration session and stores its state in two places. The sid, human key and
 * creator are resolved from RT_SESSION and RT_SESSION_KEYS, and chat messages persist in
 * RT_SESSION_MESSAGES. Recent messages are also kept in memory in newMessages, which participating
 * CollabSessionClient objects poll through getNewMessages using their own last-update times.
 * addNewMessage appends to that list and purgeRecords trims it by age, both while holding the
 * list's own lock. Chalk request, release and lock calls change the shared Chalk, then post
 * "$SYS$" system messages so other clients learn of the change.
 */
package belroria.collab;

import com.sdicons.json.mapper.JSONMapper;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.ProblemID;
import org.json.JSONObject;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;
import belroria.whiteboard.Chalk;
import belroria.whiteboard.CollabExceptionChalkNotATutor;
import belroria.whiteboard.CollabExceptionChalkNotAvailable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;
import sb.util.SbException;
import sb.util.SbUtilities;

public class CollabSession {

    /**
     * Pairs the numeric sid with its human key; a negative sid marks a public session.
     */
    CollabSessionKey sessionKey;
    String creatorId;
    /**
     * Set to the creation time by the sid/key and JSON constructors; the two lookup constructors
     * leave it at zero.
     */
    long lastUpdate;
    /**
     * Stamped with the wall-clock time on every addNewMessage, independent of the message's own
     * time.
     */
    CollabSessionLastUpdate lastTimeMessageWasAdded = new CollabSessionLastUpdate();
    /**
     * Set by the no-arg constructor, which every other constructor chains to through this().
     */
    long createTime;
    
    /**
     * Two minutes in milliseconds, 60000 * 2 = 120000.
     */
    @SuppressWarnings("unused")
    static final int MAX_AGE_WITH_NO_CLIENTS = 60000 * 2;

    public CollabSession() {
        createTime = System.currentTimeMillis();
    }

    public CollabSession(int sid, String sidKey) {
        this();
        sessionKey = new CollabSessionKey(sid,sidKey);
        lastUpdate = System.currentTimeMillis();
    }

    /**
     * Expects integer "sid" and string "sidKey" properties; org.json getInt/getString throw
     * JSONException if either is missing or of the wrong type.
     */
    public CollabSession(JSONObject json) {
        this();
        sessionKey = new CollabSessionKey(json.getInt("sid"), json.getString("sidKey"));    
        lastUpdate = System.currentTimeMillis();
    }
      
    
    /**
     * A session counts as public only when its sid is below zero; sid 0 and above are private.
     */
    public boolean isPublicSession() {
        if(getSessionKey().getSid() < 0) {
            return true;
        }
        return false;
    }
    
    /**
     * With requestIt true, hands the chalk to the client, overwriting any current holder. It then
     * posts a chat notice that the requester itself is excluded from. With requestIt false, it
     * clears the holder only when the chalk is unlocked, but always posts chalk_released to
     * everyone. Messages go to the client's own session. Any other failure is wrapped in
     * CollabExceptionChalkNotAvailable.
     */
    public Chalk requestWhiteboardChalk(CollabSessionClient client, boolean requestIt) throws CollabExceptionChalkNotAvailable {
        try {
            if(requestIt) {            
                theChalk.setClient(client);            
                _logger.info("Chalk was granted to: " + client);
                String msg = String.format("$SYS$chat:message:%s:[%s] requests whiteboard ..",client.getId(),client.getName());
                CollabMessageContext solContext = new CollabMessageContext(
                        client.getSession().getSessionKey().getSid(), 
                        System.currentTimeMillis(),
                        null, 
                        msg, 
                        "$SYS$", 
                        null);     
                // getNewChanges skips messages excluded for a client, so the requester does not
                // see its own announcement.
                solContext.setExcludeClient(client.getId());
                client.getSession().addNewMessage(solContext);                                
            }
            else {
                // A mismatch is only logged; the release below proceeds whoever the caller is.
                if(theChalk.getClient() != client) {
                    _logger.info("request to release chalk came from other than owner: " + client);                    
                }
                // A locked chalk keeps its holder, so a release request cannot take it away from
                // whoever locked it.
                if(!theChalk.isLocked()) {                
                    theChalk.setClient(null);
                    _logger.info("Chalk has been released: " + client);
                }
                CollabMessageContext solContext = new CollabMessageContext(
                        client.getSession().getSessionKey().getSid(), 
                        System.currentTimeMillis(),
                        null, 
                        "$SYS$whiteboard:chalk_released:" + client.getId(), 
                        "$SYS$", 
                        null);              
                client.getSession().addNewMessage(solContext);             
            }
            return theChalk;
        }
        catch(CollabExceptionChalkNotAvailable ce) {
            throw ce;
        }
        catch(Exception e) {
            throw new CollabExceptionChalkNotAvailable(e,"Chalk could not be requested");
        }
    }
    
    /**
     * Only a client whose isATutor is true may proceed. Locking makes the caller the holder and
     * unlocking clears the holder, even when another client holds the lock; that case is only
     * logged. Two system messages follow: a whiteboard command such as
     * "$SYS$whiteboard:chalk_locked:c7", and a chat notice such as "$SYS$chat:message:c7:[Tutor]
     * locked whiteboard ..".
     */
    public void lockWhiteboardChalk(CollabSessionClient client, boolean isLocked) throws CollabExceptionChalkNotATutor, CollabExceptionChalkNotAvailable {
        try {
            if(!client.isATutor()) {
                throw new CollabExceptionChalkNotATutor("Only tutors can lock the chalk");
            }
            if(theChalk.isLocked() && theChalk.getClient() != client) {
                _logger.info("Chalk Is locked by another client: " + theChalk.getClient());
            }
            
            theChalk.setClient(isLocked ? client : null);
            theChalk.setLocked(isLocked);            
            
            String command = isLocked ? "chalk_locked" : "chalk_unlocked";
            String msg = "$SYS$whiteboard:"+command+":" + client.getId();             
            CollabMessageContext solContext = new CollabMessageContext(
                    client.getSession().getSessionKey().getSid(), 
                    System.currentTimeMillis(),
                    null, 
                    msg, 
                    "$SYS$", 
                    null);            
            client.getSession().addNewMessage(solContext);                                       
            
            command = isLocked? "locked" : "unlocked";
            msg = String.format("$SYS$chat:message:%s:[%s] %s whiteboard ..",client.getId(),client.getName(),command);
            solContext = new CollabMessageContext(
                    client.getSession().getSessionKey().getSid(), 
                    System.currentTimeMillis(),
                    null, 
                    msg, 
                    "$SYS$", 
                    null);                 
            client.getSession().addNewMessage(solContext);                                
        }          
        catch(CollabExceptionChalkNotATutor ct) {
            throw ct;
        }
        catch(Exception e) {
            throw new CollabExceptionChalkNotAvailable(e,"Chalk could not be locked or unlocked");
        }
    }

    /**
     * Add all messages from another session to this session
     *
     * @param session
     *            session messages will be copied from
     *
     * @throws Exception
     */
    public void addRecords(CollabSession session) throws Exception {
        // A single INSERT ... SELECT copies every row of the other session, substituting this
        // session's sid as a literal for the sid column. mid is not in the column list, so copied
        // rows get fresh message ids from the table.
        String sql = "insert into RT_SESSION_MESSAGES(sid,cid,message,user_name,message_time,message_time_with_mills,pointer_xy,"
     	  + "message_location,problemindex,step) " + " SELECT "
     	  + sessionKey.sid
     	  + " as sid,cid,message,user_name,message_time,message_time_with_mills,pointer_xy,message_location,problemindex,step"
     	  + " from   RT_SESSION_MESSAGES " + " where  sid = " + session.getSessionKey().getSid();
               
        PreparedStatement ps = null;
        try {

            ps = BelroRiaProperties.getInstance().getDataSourceObject()
     	    .getSbDBConnection().getConnection().prepareStatement(sql);
            // Failures in preparing or executing are caught below and only logged, so callers get
            // no exception when the copy fails.
            ps.executeUpdate();

        } catch (Exception e) {
            _logger.info("Error while coping session messages", e);
        } finally {
            ps.close();
        }

    }
    
    /**
     * Joins RT_SESSION and RT_SESSION_KEYS on sid to find the session that owns this human key. It
     * throws BelroRiaException when no row matches, and takes the first row if several do.
     */
    public CollabSession(String humanKey) throws Exception {        
        this();
        
        // escape the key so it cannot break out of the quoted literal
        String escapedKey = String.valueOf(humanKey).replace("\\", "\\\\").replace("'", "''");
        String sql="select s.sid, s.client_id from RT_SESSION s, RT_SESSION_KEYS k where s.sid = k.sid and k.sid_key = '" 
            + escapedKey + "'";
            
        SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("",sql);
        if (rs.getTotalRowCount() == 0) {
            throw new BelroRiaException("There is no Collaboration Session using the key '" + humanKey + "'");
        }
        // The sid comes from the database and the key is kept exactly as passed in, not the
        // escaped form.
        int sid = SbUtilities.getInt(rs.getRow(0).getColumnValue("sid"));
        sessionKey = new CollabSessionKey(sid,humanKey);
        creatorId = rs.getRow(0).getString("client_id");
    }

    /**
     * Reverse lookup from sid to human key and creator, using a bound parameter on a pooled
     * connection that is released in finally. A missing sid raises
     * CollabSessionExceptionNoSuchSession, which the first catch passes through unchanged; other
     * errors become BelroRiaException.
     */
    public CollabSession(int sessionId) throws BelroRiaException {
                
        this();
        
        String sql="select k.sid_key, s.client_id from RT_SESSION s, RT_SESSION_KEYS k where s.sid = k.sid and k.sid = ?";
       
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = HMConnectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setInt(1,sessionId);
            
            ResultSet rs = ps.executeQuery();
            if(!rs.next()) {
               throw new CollabSessionExceptionNoSuchSession("There is no Collaboration Session using the key '" + sessionId + "'");
            }
            
            // Column 1 is k.sid_key and column 2 is s.client_id, matching the select order.
            String humanKey = rs.getString(1);
            sessionKey = new CollabSessionKey(sessionId,humanKey);
            creatorId = rs.getString(2);
        }
        catch(CollabSessionExceptionNoSuchSession ce) {
            throw ce;
        }
        catch(Exception ex) {
            throw new BelroRiaException(ex, "Error creating collaboration session");
        }
        finally {
            SqlUtilities.releaseResources(null, ps, conn);
        }     
    }
  
    /**
     * Counting clients cannot fail in the shown code, but any exception still yields the key with
     * an "(errors getting info)" suffix instead of propagating.
     */
    public String toString() {
        String txt = "";
        try {
            txt = getSessionKey() + ",   clients: " + getAllClients().size();            
        } catch (Exception e) {
            e.printStackTrace();
            txt = getSessionKey() + " (errors getting info)";
        }
        return txt;
    }


    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    /**
     * The link is a fixed chat base path followed directly by the human key.
     */
    public String getChatLink() throws SbException {
        
        return "collab.example/chat/" + sessionKey.getHumanKey();
    }

    /**
     * Works out which book and problem the session is on. It first requires an active RT_SESSION
     * row, then reads the newest message (highest mid) that has a message_location. With no such
     * message, book and GUID come from the session's problemindex. With a "solution" location,
     * both are parsed from its first location string as a ProblemID; any other type sets only the
     * book and leaves guid null.
     */
    public CollabSessionData getSessionLocationInfo() throws Exception {
        
        //get session info.
        String sql1="select * from RT_SESSION where is_active = 1 and sid = " + sessionKey.getSid();
        
        SbRecordSet rs1 = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("",sql1);
        if (rs1.getTotalRowCount() == 0) {
            throw new BelroRiaException("No such session '" + sessionKey.getSid() + "'");
        }
        
        String book = null;
        String guid = null;
        
        
        //get new message info
        String sql2 = "select "
     	  + "*" + "  from   RT_SESSION_MESSAGES m" + " where sid = "
     	  + sessionKey.getSid() + " and message_location is not null "
     	  + " order by mid desc";
       
       
        SbRecordSet rs2 = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("",sql2);
        if (rs2.getTotalRowCount() == 0) 
        {
            ProblemID pid = new ProblemID(rs1.getRow(0).getString("problemindex"));
            book = pid.getBook();
            guid = pid.getGUID();
        }   
        else 
        {
        	String locationInfo = rs2.getRow(0).getString("message_location");
        	
        	MessageContextLocation lInfo = MessageContextLocation.fromJson(locationInfo);
	    	
        	// For example, a location of a type other than "solution" whose first string is bookA
        	// produces url "/help/bookindexes/bookA/" and a null pid.
        	if (lInfo.getType().equals("solution")) 
		    {
		        ProblemID pid = new ProblemID(lInfo.getLocationString1());
		        book = pid.getBook();
		        guid = pid.getGUID();
		    } else 
		    {
		    	book = lInfo.getLocationString1();    	
		    }
        }
        
        CollabSessionData sessionData = new CollabSessionData("/help/bookindexes/" + book + "/",guid,sessionKey);        
        return sessionData;
    }
    
    /**
     * Delegates to the human-key constructor, so an unknown key throws BelroRiaException rather
     * than returning null.
     */
    public static CollabSession lookupSession(String humanKey) throws Exception {         
        return new CollabSession(humanKey);
    }
    
    public CollabSessionKey getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(CollabSessionKey sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void removeAllClients() {
        _participants.clear();
    }

    /**
     * Removal is by the client's id; an id not in the map is only logged.
     */
    public void removeClient(CollabSessionClient client) {
        if (_participants.remove(client.getId()) == null) {
            _logger.info("Client not found to delete in session: " + client);
        }
    }
    
    /**
     * Clears the in-memory participants, then marks the RT_SESSION row inactive and repoints its
     * RT_SESSION_KEYS rows to sid -1. Both updates run on one Statement, and any failure surfaces
     * as SbException.
     */
    public void invalidateSession() throws SbException {
        try {
            removeAllClients();

            Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection();
            Statement stmt = null;

            try {
                stmt = conn.createStatement();

                String sql = "update RT_SESSION set is_active = 0 where sid = " + getSessionKey().getSid();
                stmt.executeUpdate(sql);

                sql = "update RT_SESSION_KEYS set sid = -1 where sid = " + getSessionKey().getSid();
                stmt.executeUpdate(sql);
            }
            finally {
                stmt.close();
            }
        } catch (Exception e) {
            throw new SbException(e);
        }
    }    
    
    /**
     * Deletes only the persisted rows; messages already in the in-memory newMessages list remain
     * pollable until purged.
     */
    public void removeAllMessages() throws SbException {
        try {
            String sql = "delete from RT_SESSION_MESSAGES where sid = " + sessionKey.getSid();
            Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection();
            Statement stmt = null;

            try {
                stmt = conn.createStatement();
                stmt.executeUpdate(sql);
            }
            finally {
                stmt.close();
            }
        } catch (Exception e) {
            throw new SbException(e);
        }    
    }
    
    /**
     * Defaults to the 40 most recent stored messages.
     */
    public List<CollabMessageContext> getAllMessages() throws SbException {
        return getAllMessages(40);
    }
    
    /**
     * Selects the newest limit rows by message_time and converts each to a CollabMessageContext,
     * sorting them by the type's natural ordering. Rows whose conversion throws BelroRiaException
     * are logged and skipped. If none survive, a "-- No Messages In Session --" placeholder stands
     * in. A sync message is then appended, so the result always has at least two entries.
     */
    public List<CollabMessageContext> getAllMessages(int limit) throws SbException {
        String sql = "select "
     	    + "user_name, message, message_time_with_mills,problemindex, message_location,"
     	    + "pointer_xy,sid,equation_resource " + " from RT_SESSION_MESSAGES"
     	    + " where  sid = ?" + " ORDER BY message_time desc" + " LIMIT "
     	    + limit;

        Connection conn = BelroRiaProperties.getInstance().getDataSourceObject()
     	    .getSbDBConnection().getConnection();
        
        PreparedStatement ps = null;
        try {


            _logger.debug("Connecting to session: " + getSessionKey());

            List<CollabMessageContext> data = new ArrayList<CollabMessageContext>();

            ps = conn.prepareStatement(sql);
            ps.setInt(1, getSessionKey().getSid());

            ResultSet rs = ps.executeQuery();

			while (rs.next()) {
                
				String msgFrom = rs.getString(1);
				String msg = rs.getString(2);
				long msg_date = rs.getLong(3);
				String messageLocation = rs.getString(5);
				String pointerXy = rs.getString(6);
				int sid = rs.getInt(7);

				try {
                    CollabMessageContext solContext = new CollabMessageContext(
                                sid, 
                                msg_date, 
                                messageLocation, 
                                msg, 
                                msgFrom, 
                                pointerXy);
                    data.add(solContext);
                } catch (BelroRiaException hme) {
					_logger.info("Error add message to session", hme);
				}

			}

            // The placeholder uses the current time and "BELRORIA" as sender; the sort runs only
            // when real rows were read.
            if(data.size() == 0) {
                data.add(new CollabMessageContext(getSessionKey().getSid(),System.currentTimeMillis(), null, "-- No Messages In Session -- ", "BELRORIA",null));
            }
            else {
                Collections.sort(data);
            }
            
            // always return with none exclude message
            CollabMessageContext syncMessage = new CollabMessageContext(getSessionKey().getSid(),System.currentTimeMillis(), null, "-- Sync Message -- ", "$SYS$", null);
            // Appended after sorting so it always stays the last element whatever the ordering.
            data.add(syncMessage);
            

            return data;
        } catch (Exception ex) {
            throw new SbException(ex);
        } finally {
        	// make sure statement is closed
			try {
				ps.close();
			} catch (Exception ex1) {
			}
		}

    }

    
    

    
    Logger _logger= LoggerFactory.getLogger(CollabSession.class);
    
    /**
     * One chalk per session, shared by the request and lock methods; a null holder means nobody
     * has it.
     */
    Chalk theChalk = new Chalk();
    
    /** Support for long poll of CollabSession message changes
     * 
     */
    
    long _newestMessage;
    /**
     * Appends under the newMessages lock. Duplicates (by equals) and messages not newer than
     * _newestMessage are still added, only logged. _newestMessage thus keeps the largest time
     * seen: adding times 1000, 900 and 1200 leaves it at 1200, with 900 logged as out of order.
     */
    public void addNewMessage(CollabMessageContext solContext) {
        
        synchronized (newMessages) {

        	_logger.debug(String.format("Add message to (%d) to session: %s, %s, %s", newMessages.size(), this.getSessionKey(),solContext.getMessageTime(),solContext));
            
        	if(newMessages.contains(solContext)) {
        		_logger.info("Duplicate context added to " + getSessionKey() + ": " + solContext);
        	}
        	
            long messageTime = solContext.getMessageTime();
            
            if(messageTime > _newestMessage) {
                _newestMessage = solContext.getMessageTime();
            }
            else {
                _logger.debug("Message added out of order: " + solContext);
            }
            
            newMessages.add(solContext);            
            lastTimeMessageWasAdded.lastUpdate = System.currentTimeMillis();
        }
    }
    
    
    /** purge all records from newMessages that are older than 'maxAge' in ms
     * 
     * @param maxAge diff between currentTime and message time to purge from rec
     */
    synchronized public void purgeRecords(long maxAge) {
        // Iterates over an array snapshot so removing from newMessages inside the loop cannot
        // throw ConcurrentModificationException. With maxAge 120000, a message 150000 ms old is
        // removed and one 60000 ms old stays.
        synchronized (newMessages) {
            CollabMessageContext[] solContexts = newMessages.toArray(new CollabMessageContext[newMessages.size()]);
            long now = System.currentTimeMillis();
            for(CollabMessageContext context: solContexts) {
                long age = now - context.getMessageTime();
                if(age > maxAge) {
                	_logger.debug(String.format("purging record (age=%d): %s ", age, context));
                    newMessages.remove(context);
                }
            }
        }
    }
    

    /**
     * Participants keyed by client id; entries are added only by registerOrReregisterClient.
     */
    Map<String, CollabSessionClient> _participants = new HashMap<String,CollabSessionClient>();
    
    /**
     * Returns the client already stored under this id, or creates one bound to this session and
     * stores it. In both cases the name is overwritten, so re-registering under a new name renames
     * the existing client.
     */
    public CollabSessionClient registerOrReregisterClient(String clientId, String name) {
        
        CollabSessionClient client = _participants.get(clientId);
        if(client == null) {
            client = new CollabSessionClient(clientId, this);
            _participants.put(clientId, client);
        }
        
        // make sure name is up to date
        client.setName(name);
        
        return client;
    }

    /**
     * Builds a new list, so callers may iterate or alter it without affecting the participants
     * map.
     */
    public Collection<CollabSessionClient> getAllClients() {
        List<CollabSessionClient>allClients = new ArrayList<CollabSessionClient>();        
        for (Iterator<CollabSessionClient> iter = _participants.values().iterator(); iter.hasNext();) {
            CollabSessionClient client = iter.next();
            allClients.add(client);
        }        
        return allClients;
    }

    public void removeClient(String cid) {
        _participants.remove(cid);
    }

    /**
     * Returns, as a fresh array in list order, the messages whose time is strictly after
     * lastUpdate. With times 1000, 2000 and 3000 and lastUpdate 2000, only the 3000 message is
     * returned; a message stamped exactly at lastUpdate is not sent again.
     */
    public CollabMessageContext[] getNewMessages(long lastUpdate) {
        List<CollabMessageContext> changes = new ArrayList<CollabMessageContext>();
        
        synchronized (newMessages) {
            for(CollabMessageContext context: newMessages) {
                if(context.getMessageTime() > lastUpdate) {
                	_logger.debug(this.getSessionKey() + " collab session has new message");
                	_logger.debug(String.format("%s < %s", new Date(context.getMessageTime()),new Date(lastUpdate)));
                    changes.add(context);
                }
            }            
        }
        
        return changes.toArray(new CollabMessageContext[changes.size()]);
    }

    /** List of new CollabMessageContext instances that were added to render
     * 
     */
    List<CollabMessageContext> newMessages= new ArrayList<CollabMessageContext>();
      
    /** data that can be passed back to the client containing session/problem information
     *  
     */
    public class CollabSessionData {
        String url;
        String pid;
        CollabSessionKey sessionKey;
        String user;
        
        /**
         * Leaves user null.
         */
        public CollabSessionData(String url, String pid, CollabSessionKey sk) {
            this(url,pid,sk,null);
        }
        public CollabSessionData(String url, String pid, CollabSessionKey sk, String user) {
            this.url = url;
            this.pid = pid;
            this.sessionKey = sk;
            this.user = user;
        } 
        public String getUser() {
            return user;
        }
        public void setUser(String user) {
            this.user = user;
        }
        public String getUrl() {
            return url;
        }
        public void setUrl(String url) {
            this.url = url;
        }
        public String getPid() {
            return pid;
        }
        public void setPid(String pid) {
            this.pid = pid;
        }
        public CollabSessionKey getSessionKey() {
            return sessionKey;
        }
        public void setSessionKey(CollabSessionKey sessionKey) {
            this.sessionKey = sessionKey;
        }
        /**
         * Serializes this bean's properties through JSONMapper, with property selection governed
         * by CollabSessionDataBeanInfo.
         */
        public String getJson() throws Exception {
            return JSONMapper.toJSON(this).render(true);
        }
        
    }

    /** JSON properties of CollabSessionData (see JsonBeanInfo). */
    public static class CollabSessionDataBeanInfo extends JsonBeanInfo {
        /**
         * Passes CollabSessionData's class to JsonBeanInfo so its properties are described for
         * JSON mapping.
         */
        public CollabSessionDataBeanInfo() {
            super(CollabSessionData.class);
        }
    }
}
