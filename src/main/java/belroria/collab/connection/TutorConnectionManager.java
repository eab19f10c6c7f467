/*
 * Manages real-time tutoring requests in the RT_TUTOR, RT_TUTOR_REQUEST and RT_TUTOR_CONTROL
 * tables, and each method opens and releases its own pooled JDBC connection. requestRealTimeTutor
 * inserts a requester's row, and checkStatusOfRttRequest polls it until setTutorIsReady writes an
 * assigned session. A row leaves the waiting queue when that session is set, when it is
 * deactivated, or when it ages past the cutoff each query applies. Wait estimates combine the
 * number of waiting requests ahead, the number of available tutors and any matching helper queue's
 * own estimate. One shared instance owns a background orphan-request watcher, which is stopped
 * when the flusher runs.
 */
package belroria.collab.connection;

import belroria.BelroRiaException;
import belroria.BelroRiaUtilities;
import belroria.collab.CollabSessionKey;
import belroria.collab.helper.CollabHelperManager;
import belroria.collab.helper.CollabHelperQueueManager;
import belroria.collab.helper.CollabHelperQueueView;
import belroria.collab.helper.CollabRttRequest;
import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetFromResultSet;
import sb.client.data.SbRecordSetToXML;
import sb.mail.SbMailManager;

/**
 * The shared instance is normally obtained through getInstance, but the constructor is public and
 * every construction starts another watcher.
 */
public class TutorConnectionManager {
    
    /**
     * Set back to null by the flushable registered below, so the next getInstance call builds a
     * fresh instance with a new watcher.
     */
    private static TutorConnectionManager __instance;
    static Logger __logger = LoggerFactory.getLogger(TutorConnectionManager.class);
    
    /**
     * Started in the constructor and only told to stop by flush(); nothing here waits for it to
     * finish.
     */
    OrphanTutorRequestCanceler _orphanWatcher;
    
    /**
     * Creates the instance lazily with no synchronization, so two threads calling at once could
     * each construct one, and each construction would start a watcher.
     */
    public static TutorConnectionManager getInstance() {
        if(__instance == null)
            __instance = new TutorConnectionManager();
        return __instance;
    }
    
    public TutorConnectionManager() {  
        _orphanWatcher = new OrphanTutorRequestCanceler();
        _orphanWatcher.start();
    }
    

    static {
        // Registered once, when the class loads. On flush the current instance's watcher is
        // signalled to stop and the instance is dropped. A reference already held elsewhere still
        // works for the database methods, but its watcher has been stopped.
        BelroriaFlusher.getInstance().addFlushable(new Flushable() {
            public void flush() {
                if(__instance != null) {
                    __instance.flush();
                    __instance = null;
                }
            }
        });
    }

    public void flush() {
        // Only signals the watcher through its break flag; the connection pool and the other
        // methods here are unaffected.
        _orphanWatcher.setBreakFlag(true);
    }
    
    /** Checks to see that a specific <code>request_id</code> in RT_TUTOR_REQUEST table
     *  is still active.  Returns session when assigned.
     * 
     * 
     * @param requestId The primary key for RT_TUTOR_REQUESTS
     */
    public String checkStatusOfRttRequest(int requestId) throws Exception {
        __logger.debug("RTT: Check session: " + requestId);
        
        String sqlSelect = "select assigned_session " + 
                         "from RT_TUTOR_REQUEST " +
                         "WHERE active = 1 and request_id = ?";
                
        String sqlUpdate = "update RT_TUTOR_REQUEST set request_check = now() where request_id = ?";
        
        Connection conn = null;
        PreparedStatement psUpdate = null, psSelect = null;
        ResultSet rs = null;
        
        try {
            conn = HMConnectionPool.getConnection();
            
            // Stamps request_check with the database time before reading the status, so each poll
            // records that the requester is still waiting; getTutorRequestsXml reports this column
            // as request_check_last.
            psUpdate = conn.prepareStatement(sqlUpdate);
            psUpdate.setInt(1, requestId);
            psUpdate.executeUpdate();
            
            int updRc = psUpdate.executeUpdate();
            // The row count checked here comes from the second executeUpdate. Any count other than
            // one, such as for an unknown request_id, throws, and the catch below logs the
            // exception and rethrows it.
            if(updRc != 1) {
                throw new Exception("Could not update request_check for RT_TUTOR_REQUEST: " + requestId);
            }
            
            // The select also requires active = 1. A request cancelled by cancelTutorRequest, or
            // replaced by a newer request from the same client_id, passes the update but fails
            // here with a not-found exception.
            psSelect = conn.prepareStatement(sqlSelect);
            psSelect.setInt(1, requestId);
            rs = psSelect.executeQuery();
            if(rs.first() == false) {
                throw new Exception("Real time tutor request '" + requestId + "' was not found"); 
            }   
            
            // A null assigned_session means no tutor has taken the request yet and the caller
            // polls again; a non-null value is the session key string written by setTutorIsReady.
            String sessionKey = rs.getString(1);
            if(sessionKey == null) {
                return null;
            }
            else {
                return sessionKey;
            }
        }
        catch(Exception e) {
            // Logged at info level and rethrown unchanged, so the caller sees the original
            // exception type.
            __logger.info(String.format("Error watching request thread %s: %s",requestId, e));
            throw e;
        }
        finally {
            // psUpdate is released on its own because both statements share one connection, which
            // the second call releases together with the select's result set.
            SqlUtilities.releaseResources(null, psUpdate, null);
            SqlUtilities.releaseResources(rs, psSelect, conn);
        }
    }
    
    /**
     * A per-instance field rather than a constant; logInterest supplies log_time from the JVM
     * clock, not the database clock.
     */
    String sqlLog = "insert into RT_TUTOR_INTEREST_LOG(log_ip, log_time, log_data)" +
                    "value(?,?,?)";
    
    /**
     * Records one interest event with the caller's IP, the request URL, the query string and the
     * cookies. Any exception is logged and swallowed, so a logging failure does not reach the
     * calling page.
     */
    public void logInterest(HttpServletRequest request, boolean isRttActive) {
        __logger.debug("Logging RTT interest");
        Connection conn = null;
        PreparedStatement psLog = null;
        try {
            conn = HMConnectionPool.getConnection();
            psLog = conn.prepareStatement(sqlLog);
            
            // A missing query string is printed as the word null, because %s formats a null
            // argument that way.
            String data = String.format("rttActive: %b %s %s cookies: %s", 
                            isRttActive, 
                            request.getRequestURL(),
                            request.getQueryString(),
                            BelroRiaUtilities.getCookiesAsString(request.getCookies()));
            
            psLog.setString(1, request.getRemoteAddr());
            psLog.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            psLog.setString(3, data);
            
            psLog.executeUpdate();
        }
        catch(Exception e) {
            __logger.info("Error logging RTT interest: ", e);
        }
        finally {
            SqlUtilities.releaseResources(null, psLog, conn);
        }
    }
    
    /**
     * Marks the request as background and stores the session key in sid_key. Although the method
     * declares BelroRiaException, every Exception is caught and logged here, and a request_id that
     * matches no row only produces a warning.
     */
    public void setTutorRequestBackgroundSession(int rttRequest, String sessionKey) throws BelroRiaException {
        __logger.debug("Setting background RTT request");
      
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = HMConnectionPool.getConnection();
            String sql = "update RT_TUTOR_REQUEST set is_background = 1, sid_key = ? " +
                         " where request_id = ?";
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, sessionKey);
            stmt.setInt(2, rttRequest);
            int updated = stmt.executeUpdate();
            if(updated == 0)
                __logger.warn("RTT_REQUEST could not be updated to background for: " + rttRequest);
        }
        catch(Exception e) {
            __logger.info("Error setting RTT background request",e);
        }
        finally {
            SqlUtilities.releaseResources(null, stmt, conn);
        }
    }
    
    /** Get estimated wait time to connect to a tutor
     * 
     * based on the concept that there are a set number of tutors (# of tutors that are available)
     * and a set average of time per tutoring session. 
     * 
     * Therefore the wait time for a requester will be:
     * 
     * # of requesters ahead in the queue * avg. time per session / numOfTutors
     * 
     * The smaller of this and the shortest matching helper queue wait time is returned.
     * 
     * @throws Exception
     */
    
    public int getEstimatedWaitTimeForAllHelpers(int requestId) throws Exception {
        
        // Builds the request object from its id so each helper queue can test whether its criteria
        // match it.
        CollabRttRequest rttRequest = new CollabRttRequest(requestId);
        
        // Sentinel meaning no matching helper queue. If no queue matches and no tutor is
        // available, this 999999 is what the method returns.
        int leastHelpWaitTime = 999999;
        
        // first see if there are any available helper queues that could handle request
        
        // if so, get wait time for that queue
        // use the queue wait time if it's less than regular queue wait time
        Collection<CollabHelperQueueView> queues = CollabHelperQueueManager.getInstance().getAllActiveHelperQueues();
        // Unlike findAllPotentialHelperQueueViews, these queues come from CollabHelperQueueManager
        // and are not filtered by tutor count, so a queue with no tutors still contributes its
        // estimate.
        for(CollabHelperQueueView queue: queues) {
            if(queue.wouldContainThisRequest(rttRequest)) {
                int queueWaitTime = queue.getEstimatedWaitTime(requestId);
                if(queueWaitTime < leastHelpWaitTime) {
                    leastHelpWaitTime = queueWaitTime;
                }
            }
        }
            
        // now get regular queue
        int avg_time = 20;
        // The per-session time is a fixed 20 minutes; numTutors counts RT_TUTOR rows with
        // available = 1.
        int numTutors = getCountOfAvailableTutors();
        
        int requesters=0;
        // A requestId of 0 stands for someone not yet queued, so everyone currently waiting is
        // ahead, plus one for the caller. Otherwise only waiting requests with a lower id are
        // counted.
        if(requestId == 0) {
            requesters = getCountOfTutorRequesters() + 1;
        }
        else {
            requesters = getCountOfTutorRequestersInQueueBeforeRequester(requestId);
        }
        
        // The division is integer math: 3 requesters and 2 tutors give 3*20/2 = 30 minutes. With 0
        // tutors the helper-queue value, possibly the 999999 sentinel, is used instead of dividing
        // by zero.
        int waitMinutes = numTutors > 0 ? (requesters*avg_time) / numTutors : leastHelpWaitTime;      
        // Returns the smaller figure, so a matching helper queue estimating 10 minutes beats a
        // general estimate of 30.
        return leastHelpWaitTime < waitMinutes ? leastHelpWaitTime : waitMinutes;
    }
    
    /**
     * Uses the same general-queue formula as getEstimatedWaitTimeForAllHelpers but ignores helper
     * queues.
     */
    public int getEstimatedWaitTime(int requestId) throws Exception {
        
        int avg_time = 20;
        int numTutors = getCountOfAvailableTutors();
        
        int requesters=0;
        if(requestId == 0) {
            requesters = getCountOfTutorRequesters() + 1;
        }
        else {
            requesters = getCountOfTutorRequestersInQueueBeforeRequester(requestId);
        }
        
        // -1 when no tutors are available
        int waitMinutes = numTutors > 0? (requesters*avg_time) / numTutors : -1;        
        // For example, 5 requesters ahead and 3 tutors give 100/3 = 33 minutes. Callers must read
        // -1 as "no tutors available", not as a wait time.
        return waitMinutes;
    }
    
    public int getCountOfAvailableTutors() throws BelroRiaException {
        
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            String sql = "select count(*) from RT_TUTOR where available = 1";
            conn = HMConnectionPool.getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            // count(*) always yields exactly one row, so the result of next() is not tested.
            rs.next();
            
            return rs.getInt(1);
        }
        catch(Exception e) {
            // Any failure, including one from getting a connection, is wrapped in
            // BelroRiaException.
            throw new BelroRiaException(e,"Error get count of available tutors");
        }
        finally {
            SqlUtilities.releaseResources(rs, stmt, conn);
        }
    }
    
    /** Get collection of active helper queue views that have tutors and could
     *  contain the request.
     * 
     * @throws Exception
     */
    public Collection<CollabHelperQueueView> findAllPotentialHelperQueueViews(CollabRttRequest rttRequest) throws Exception {

        // Keeps only queues that have at least one tutor and whose criteria match the request. A
        // new list is built on each call, in the order the manager supplies the queues.
        List<CollabHelperQueueView> matches = new ArrayList<CollabHelperQueueView>();
        Collection<CollabHelperQueueView> queues = 
            CollabHelperManager.getInstance().getActiveQueueViews(); 
        for(CollabHelperQueueView queue: queues) {
            if(queue.getCountOfTutors() > 0 && queue.wouldContainThisRequest(rttRequest)) {
                matches.add(queue);
            }
        }
        
        return matches;
    }
    
    public Collection<CollabHelperQueueView> findAllPotentialHelperQueueViews(int requestId) throws Exception {
        // Builds the request from its stored id, then delegates to the request-based overload.
        CollabRttRequest rttRequest = new CollabRttRequest(requestId);
        return findAllPotentialHelperQueueViews(rttRequest);
    }
    
    public Collection<CollabHelperQueueView> findAllPotentialHelperQueueViews(String regid, String category, String bookTitle, String specialCode) throws Exception {
        // Builds an unsaved request from the given fields, so matching queues can be found before
        // any RT_TUTOR_REQUEST row exists.
        CollabRttRequest rttRequest = new CollabRttRequest();
        rttRequest.setSubscriberId(regid);
        rttRequest.setCategory(category);
        rttRequest.setBookTitle(bookTitle);
        rttRequest.setSpecialCode(specialCode);
        return findAllPotentialHelperQueueViews(rttRequest);
    }
    
    /**
     * Counts waiting requests ahead of a given one: active, no assigned session, less than 75
     * whole minutes old, and with a smaller request_id. Age is floor(seconds/60), so a request 74
     * min 59 s old is counted and one exactly 75 minutes old is not.
     */
    static final String BEFORE_REQUESTER_SQL =
            "select count(*) " +
                    "from RT_TUTOR_REQUEST " +
                    "WHERE active = 1 and assigned_session is null " + 
                    " and floor(time_to_sec(timediff(now(), request_time))/60) < 75 and request_id < ?";
    
    public int getCountOfTutorRequestersInQueueBeforeRequester(int requestId) throws BelroRiaException {

        Connection conn = null;
        PreparedStatement prepStateEstimate = null;
        ResultSet rs = null;
        try {
            conn = HMConnectionPool.getConnection();
            
            prepStateEstimate = conn.prepareStatement(BEFORE_REQUESTER_SQL);
            // The bound id itself is excluded by the strict less-than, so the oldest waiting
            // request gets 0.
            prepStateEstimate.setInt(1, requestId);
            rs = prepStateEstimate.executeQuery();

            int countBeforeYou=0;
            
            if (rs.next()) {
                countBeforeYou = rs.getInt(1);
            }
            return countBeforeYou;
        }
        catch(Exception e) {
            throw new BelroRiaException(e,"Error get count of tutor requesters");
        }
        finally {
            SqlUtilities.releaseResources(rs, prepStateEstimate, conn);
        }
    }
    
    /** Allow 75 minutes for request, after will consider abandoned                                                                 
     */
    public int getCountOfTutorRequesters() throws BelroRiaException {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = HMConnectionPool.getConnection();
            // Uses the same 75-minute window as BEFORE_REQUESTER_SQL but with no id bound, so the
            // result is the full number of requests still waiting.
            String sql = "select  count(*)" + 
                         "from RT_TUTOR_REQUEST " + 
                         "WHERE active = 1 and assigned_session is null " + 
                         "and floor(time_to_sec(timediff(now(), request_time))/60) < 75 ";
            
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            rs.next();
            return rs.getInt(1);
        }
        catch(Exception e) {
            throw new BelroRiaException(e,"Error get count of tutor requesters");
        }
        finally {
            SqlUtilities.releaseResources(rs, stmt, conn);
        }
    }
    
    public String getNextScheduledMessage() throws BelroRiaException {

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = HMConnectionPool.getConnection();
            
            // Reads the 'default' control row; if several rows share that name, the first one
            // returned is used.
            String sql = "select next_scheduled_message from RT_TUTOR_CONTROL " +
                         "where setup_name = 'default'";
            
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            // A missing row is thrown directly as BelroRiaException, and the catch below rethrows
            // it as is, so its message is not wrapped a second time.
            if(rs.next() == false) {
                throw new BelroRiaException("No active RTT schedule records");
            }
            return rs.getString(1);
        }
        catch(BelroRiaException hme) {
            throw hme;
        }
        catch(Exception e) {
            throw new BelroRiaException(e,"Error could not get next scheduled tutor availability");
        }
        finally {
            SqlUtilities.releaseResources(rs, stmt, conn);
        }
    }
    
    public boolean isTutoringCurrentlyActive() throws BelroRiaException {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            // Tutoring counts as active only when the 'default' row exists with active = 1; a
            // missing row reads as inactive rather than as an error.
            String sql = "select * from RT_TUTOR_CONTROL where setup_name = 'default' and active = 1";
            conn = HMConnectionPool.getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            boolean isActive = rs.next();
            return isActive;
        }
        catch(BelroRiaException hme) {
            throw hme;
        }
        catch(Exception e) {
            throw new BelroRiaException(e, "Error checking if tutoring is active");
        }
        finally {
            SqlUtilities.releaseResources(rs, stmt, conn);
        }
    }
   
    public void setTutoringCurrentlyActive(boolean isActive) throws BelroRiaException {
        
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            String sql = "update RT_TUTOR_CONTROL set active = ? where setup_name = 'default'";
            conn = HMConnectionPool.getConnection();
            
            ps = conn.prepareStatement(sql);
            ps.setInt(1, (isActive?1:0));
            
            int cnt = ps.executeUpdate();
            // Exactly one 'default' row must be updated; zero or several rows become a
            // BelroRiaException naming the requested state.
            if(cnt != 1) {
                throw new Exception("Error while updating RT_TUTOR_CONTROL");
            }
        }
        catch(BelroRiaException hme) {
            throw hme;
        }
        catch(Exception e) {
            throw new BelroRiaException(e, "Error setting tutoring " + (isActive?"active":"inactive"));
        }
        finally {
            SqlUtilities.releaseResources(null, ps, conn);
        }
    }

    /**
     * Assigning a session is what releases a waiting requester. checkStatusOfRttRequest then
     * returns this csk string, and the non-null assigned_session drops the request from the queue
     * counts and from getTutorRequestsXml.
     */
    public void setTutorIsReady(int requestId, String tutorName, CollabSessionKey csk) throws BelroRiaException {
        
        Connection conn = null;
        PreparedStatement ps = null;   
        try {
            conn = HMConnectionPool.getConnection();
            String sql = "update RT_TUTOR_REQUEST SET assigned_session = ?, assigned_tutor = ? where request_id = ?";
            ps = conn.prepareStatement(sql);
            // A null csk fails here with a NullPointerException, which the catch wraps in
            // BelroRiaException.
            ps.setString(1, csk.toString());
            ps.setString(2, tutorName);
            ps.setInt(3, requestId);
            
            int count = ps.executeUpdate();
            if(count != 1) {
                throw new Exception("Could not mark tutor request as ready '" + requestId + "'");
            }
        }
        catch(Exception e) {
            throw new BelroRiaException(e, "Error updating tutor request");
        }
        finally {
            SqlUtilities.releaseResources(null, ps, conn);
        }
    }
    
    public String getRegisteredTutorsXml() throws Exception {
        
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = HMConnectionPool.getConnection();
            // Returns every tutor column, ordered by full name, as XML under the record set name
            // registered_tutors.
            String sql = "select * from RT_TUTOR ORDER BY full_name";
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            SbRecordSet sbRs = new SbRecordSetFromResultSet(rs, "registered_tutors");
            String xml = SbRecordSetToXML.toXML(sbRs);
            return xml;
        }
        catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            SqlUtilities.releaseResources(rs, stmt, conn);
        }
    }
    
    public String getTutorRequestsXml() throws Exception {
        
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = HMConnectionPool.getConnection();
            stmt = conn.createStatement(); 
            // Lists waiting requests oldest first within MAX_ACTIVE_REQUEST_TIME (200 minutes), a
            // wider window than the 75 minutes used in the queue counts. Requests aged 75 to 199
            // minutes therefore appear here but are not counted ahead of anyone.
            // request_time_formatted uses '%r', a 12-hour time with no date, and
            // request_check_last compares only the minute fields of now() and request_check.
            String sql = "select  request_id, active,user_name,assigned_session, " +
                                 "category,book_title,location_info,  " +
                                 "cast(date_format(request_time, '%r') as CHAR) as request_time_formatted," +
                                 "sid_key, " +
                                 "minute(now()) - minute(request_check) as request_check_last, " +
                                 " subscriber_id " +
                          " from RT_TUTOR_REQUEST " +
                          " WHERE active = 1 and assigned_session is null " + 
                          " AND floor(time_to_sec(timediff(now(), request_time))/60) < " + MAX_ACTIVE_REQUEST_TIME +
                          " ORDER BY request_time";
                         
            rs = stmt.executeQuery(sql);
            
            SbRecordSet sbRs = new SbRecordSetFromResultSet(rs, "tutor_requests");
            
            String xml = SbRecordSetToXML.toXML(sbRs);
            return xml;
        }
        catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            SqlUtilities.releaseResources(rs, stmt, conn);
        }
    }
    
    public String getTutorRequestsHistoryXml() throws Exception {
        
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = HMConnectionPool.getConnection();
            stmt = conn.createStatement(); 
            // Shows the 40 most recent requests in any state, including cancelled and assigned
            // ones, with assigned_tutor added.
            String sql = "select  request_id, active,user_name,assigned_session, " +
                                 "assigned_tutor, category,book_title,location_info,  date_format(request_time, '%r') as request_time_formatted ," +
                                 "sid_key " +
                          " from RT_TUTOR_REQUEST  order by request_time desc " +
                          " limit 40";
                         
            rs = stmt.executeQuery(sql);
            
            SbRecordSet sbRs = new SbRecordSetFromResultSet(rs, "tutor_requests");
            
            String xml = SbRecordSetToXML.toXML(sbRs);
            return xml;
        }
        catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            SqlUtilities.releaseResources(rs, stmt, conn);
        }
    }
    
    
    public void setTutorAvailable(String tutorId, boolean available) throws Exception {
        
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = HMConnectionPool.getConnection();
            // available is bound as a boolean. Any count other than one, including a tutor_id that
            // matches nothing, is reported as not found and rethrown unwrapped after the stack
            // trace is printed.
            String sql = "update RT_TUTOR SET AVAILABLE = ? where tutor_id = ?";
            stmt = conn.prepareStatement(sql);
            stmt.setBoolean(1, available);
            stmt.setString(2, tutorId);
            int count = stmt.executeUpdate();
            if(count != 1) {
                throw new Exception("Tutor record '" + tutorId + "' could not be found");
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            SqlUtilities.releaseResources(null, stmt, conn);
        }
    }
    
    public void cancelTutorRequest(int requestId) throws BelroRiaException {
        Connection conn = null;
        PreparedStatement ps = null;       
        try {
            // Cancelling only clears active, so the row stays in the history listing, and a later
            // checkStatusOfRttRequest for it throws not found.
            String sql = "update RT_TUTOR_REQUEST SET active = 0 where request_id = ?";
            conn = HMConnectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setInt(1, requestId);
            
            int count = ps.executeUpdate();
            if(count != 1) {
                throw new Exception("Tutor request record '" + requestId + "' could not be found to cancel");
            }
        }
        catch(Exception e) {
            throw new BelroRiaException(e, "Error canceling request: " + requestId);
        }
        finally {
            SqlUtilities.releaseResources(null, ps, conn);
        }
    }
    
    public String doLogin(String name, String password) throws Exception {
        
        Connection conn = null;
        PreparedStatement ps = null;     
        ResultSet rs = null;
        try {
            conn = HMConnectionPool.getConnection();
            String sql = "select * from RT_TUTOR WHERE chat_name = ? and password = ?";
            ps = conn.prepareStatement(sql);
            ps.setString(1, name);
            ps.setString(2, password);
            
            rs = ps.executeQuery();
            // Returns the literal string error when nothing matches; otherwise returns tutor_id
            // and availability joined by a colon, so tutor 12 with available = 1 gives 12:1.
            if(rs.next() == false) {
                return "error";
            }
            return rs.getString("tutor_id") + ":" + rs.getInt("available");
        }
        catch(Exception e) {
            throw new BelroRiaException(e,"Error logging in");
        }
        finally {
            SqlUtilities.releaseResources(rs, ps, conn);
        }
    }
    
    /**
     * Registers a new waiting request and returns its generated request_id, which callers then
     * poll with checkStatusOfRttRequest.
     */
    public int requestRealTimeTutor(String clientId, String userName, String location, String category, 
                                    String bookTitle, String sidKey,String subscriberId, String specialCode, 
                                    String helperQueue, boolean active) throws BelroRiaException {
        
        Connection conn = null;
        PreparedStatement ps = null;   
        ResultSet rsKeys = null;
        
        try {
            conn = HMConnectionPool.getConnection();
            
            // first remove any duplicates for client id
            PreparedStatement stmt=null;
            try {
                // Deactivates every earlier row for this client_id first, so a client that asks
                // again keeps only one active request: the new row being inserted.
                stmt = conn.prepareStatement("update RT_TUTOR_REQUEST set active = 0 where client_id = ?");
                stmt.setString(1, clientId);
                int cnt = stmt.executeUpdate();
                if(cnt > 0) {
                    __logger.info("TutorConnectionManager: removing duplicate tutor request: " + clientId);
                }
            }
            finally {
                // Only the statement is released here; the connection is reused for the insert and
                // released in the outer finally.
                SqlUtilities.releaseResources(null, stmt, null);
            }
            
            String sql = "insert INTO RT_TUTOR_REQUEST(user_name, location_info, request_time," +
                         "category, book_title, sid_key, active,client_id,subscriber_id,special_code,helper_queue)" +
                         "values(?,?,?,?,?,?,?,?,?,?,?)";
            // RETURN_GENERATED_KEYS is required so that getGeneratedKeys below can supply the new
            // request_id.
            ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            ps.setString(1, userName);
            ps.setString(2, location);
            // request_time comes from the JVM clock, while the queue queries measure its age
            // against the database's now(). The two clocks must agree for the 75-minute window to
            // hold.
            ps.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            ps.setString(4, category);
            ps.setString(5, bookTitle);
            ps.setString(6, sidKey);
            // The active flag comes from the caller; a request inserted with active false is never
            // counted or listed as waiting.
            ps.setBoolean(7, active);
            ps.setString(8, clientId);
            ps.setString(9, subscriberId);
            ps.setString(10, specialCode);
            ps.setString(11, helperQueue);
            
            int count = ps.executeUpdate();
            if(count != 1) { 
                throw new Exception("Tutor request could not be made");
            }
            
            rsKeys = ps.getGeneratedKeys();
            // Without a key the new row cannot be tracked, so this is reported as an error even
            // though the row was written.
            if(rsKeys.next() == false) {
                throw new Exception("New tutor key was not created");
            }

            int requestId = rsKeys.getInt(1);
            // The notification mail is best effort: any exception from building or sending it is
            // ignored, and the request id is returned regardless.
            try {
                String st = "Subscriber id: " + subscriberId +
                            " Request_id=" + requestId + 
                            ", User=" + userName + 
                            ", Book=" + bookTitle + 
                            ", category=" + category + 
                            ", location=" + location + 
                            ", helperQueue: " + helperQueue;
                String subject = "Mathsite live tutor request: " + st;
                
                String[] asTo = new String[]{"tutor-requests@mail.example"};
                SbMailManager.getInstance().sendMessage(subject, st, asTo, "tutor-requests@mail.example", "text/plain");
            }
            catch(Exception t) {}
            
            return requestId;
        }
        catch(Exception e) {
            // All other failures, including one in the deactivation step, surface as
            // BelroRiaException.
            throw new BelroRiaException(e, "Error requesting real time tutor");
        }
        finally {
            SqlUtilities.releaseResources(rsKeys, ps, conn);
        }
    }
    
    /**
     * Public and mutable. It is read each time getTutorRequestsXml builds its SQL, so a change
     * affects the next listing.
     */
    public static int MAX_ACTIVE_REQUEST_TIME = 200;
    /**
     * getOpenRequestSlots multiplies available tutors by this value: with 4 available tutors and 1
     * slot each, 4 slots are open.
     */
    int SLOTS_PER_TUTOR = 1;
    
    public int getOpenRequestSlots() throws BelroRiaException {
        // Each call queries the database through getCountOfAvailableTutors; no result is cached.
        return getCountOfAvailableTutors()*SLOTS_PER_TUTOR;
    }
    
}
