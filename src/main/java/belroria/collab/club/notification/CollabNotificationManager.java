/*
 * Stores collaboration notifications as rows of the RT_NOTIFICATION table and hands them back to
 * the client they are addressed to. The saveNotification variants insert one row each.
 * getNotifications reads a client's unretrieved rows in nid order on one pooled connection, then
 * flags them retrieved and records member activity on that same connection. A static block
 * registers a flushable that clears the lazily built singleton, so the next getInstance call
 * creates a new one. sendNotificationAsEmail fills a Velocity template read from disk and mails it
 * to one address.
 */
package belroria.collab.club.notification;

import belroria.BelroRiaProperties;
import belroria.collab.CollabSessionKey;
import belroria.collab.club.CollabClubManager;
import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;
import belroria.util.HMConnectionPool;
import belroria.util.VelocityTemplateFromStringManager;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.mail.SbMailManager;
import sb.util.SbFile;

public class CollabNotificationManager {
    static private Logger __logger = LoggerFactory.getLogger(CollabNotificationManager.class);
    
    private static CollabNotificationManager __instance;
    /**
     * Creates the instance on the first call, or on the first call after a flush has cleared it.
     */
    static public CollabNotificationManager getInstance() {
        if(__instance == null) {
            __instance = new CollabNotificationManager();
        }
        return __instance;
    }    
    
    /**
     * Column order matters: the reader takes client id from column 1, session id from 2, notifier
     * id and name from 3 and 4, message type from 5 and nid from 6.
     */
    String sql1 ="select client_id_2_notify, sid_of_changed,client_id_of_notifier,user_name_of_notifier, message_type,nid " +
    " from RT_NOTIFICATION " +
    " where client_id_2_notify = ? " + 
    " and retrieved = 0 " + 
    " order by nid"; 
    
    /**
     * Filters only on client id, so it flags every row for that client, including rows skipped for
     * the current session.
     */
    String sql2 = "update RT_NOTIFICATION " +
    " set retrieved = 1 " + 
    " where client_id_2_notify = ?";
    public List<CollabNotification> getNotifications(String clientId, int currentSid) throws  Exception {
        __logger.debug("checking for notifications: " + clientId);
        List<CollabNotification> list = new ArrayList<CollabNotification>();
        Connection conn=null;
        try {            
            conn=HMConnectionPool.getConnection();
            PreparedStatement prepStmt1 = null;
            ResultSet rs = null;
            try {
                prepStmt1 = conn.prepareStatement(sql1);
                prepStmt1.setString(1,clientId);
                rs = prepStmt1.executeQuery();
                while(rs.next()) {
                    // Notes about the caller's own session are left out, e.g. with currentSid 7 a
                    // row whose sid_of_changed is 7 is not returned.
                    int sid = rs.getInt(2);
                    if(sid == currentSid) {
                        continue;
                    }
                    CollabNotification note = new CollabNotification(rs.getString(1), sid, rs.getString(3), rs.getString(4));
                    note.setMessageType(rs.getString(5));
                    note.setNid(rs.getInt(6));
                    list.add(note);
                }
            }
            finally {
                SqlUtilities.releaseResources(rs,prepStmt1, null);
            }
            
            
            // The update runs only when at least one note is returned, so if every row was skipped
            // none are flagged and they are read again next time.
            if(list.size() > 0) {
                PreparedStatement prepStmt2 = null;
                try {
                    prepStmt2 = conn.prepareStatement(sql2);
                    prepStmt2.setString(1,clientId);
                    int cnt = prepStmt2.executeUpdate();
                    // The update count covers all the client's rows, so it can differ from the
                    // returned list size; a mismatch is only logged.
                    if(cnt != list.size()) {
                        __logger.info("Could not remove RT_NOTIFICATION from client_id: " + clientId);
                    }
                }
                finally {
                    SqlUtilities.releaseResources(null,prepStmt2, null);
                }                    
            }  
            // Runs on every call, even when nothing was found, and before the connection is
            // released.
            CollabClubManager.getInstance().setMemberLastActivity(conn,clientId);            
        }
        finally {
            SqlUtilities.releaseResources(null, null, conn);
        }                
        return list;
    } 
    
    /** Prepared statement to insert into RT_NOTIFICATION
     * 
     */
    String sqlInsert = "insert into RT_NOTIFICATION(" +
    "client_id_2_notify," +
    "sid_of_changed," +
    "sid_key_of_changed," +
    "client_id_of_notifier," +
    "user_name_of_notifier," +
    "notification_time," +
    "message_type," +
    "minute_of_day" +
    ") values(?,?,?,?,?,?,?,?)";
    
    static {
        // Clearing the instance on flush makes getInstance build a new one.
        BelroriaFlusher.getInstance().addFlushable(new Flushable() {
            @Override
            public void flush() {
                __instance = null;
            }
        });
    }
    
    /** Save notification to database.
     * 
     * @param messageType
     * @param notification
     * @throws Exception
     */    
    public void saveNotification(String messageType, CollabNotification notification) throws Exception {        
        Connection conn=null;
        PreparedStatement prepInsert=null;
        try {
            conn=HMConnectionPool.getConnection();
            prepInsert = conn.prepareStatement(sqlInsert);
            prepInsert.setString( 1, notification.getClientId2Notify());
            prepInsert.setInt(    2, notification.getSidOfChanged());
            prepInsert.setString( 3, notification.getSidKeyOfChanged());
            // Reads the notifier id from the field directly rather than through a getter.
            prepInsert.setString( 4, notification.clientIdOfNotifier);
            prepInsert.setString( 5, notification.getUserNameOfNotifier());
            prepInsert.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
            prepInsert.setString( 7, messageType);
            // Calendar.MINUTE is the minute within the current hour, so at 14:25 the stored value
            // is 25.
            int minuteOfDay = GregorianCalendar.getInstance().get(GregorianCalendar.MINUTE);
            prepInsert.setInt(8, minuteOfDay);
            int cnt = prepInsert.executeUpdate();
            // A row count other than one is logged but not thrown.
            if(cnt != 1) {
                __logger.info("Could not add new  RT_NOTIFICATION from client_id: " + notification.getClientId2Notify());
            }        
        }
        catch(Exception e) {
            // Ignore duplicate entry exceptions
            if(e.getMessage() != null && e.getMessage().indexOf("Duplicate") >  -1) {
                // Any exception whose message contains "Duplicate" ends the call quietly; the
                // finally block still releases the statement and connection.
                __logger.debug("Duplicate noticiation record: " + notification);
                return;
            }
            else {
                // Every other failure reaches the caller after resources are released.
                throw e;
            }
        }
        finally {
            SqlUtilities.releaseResources(null,prepInsert, conn);
        }
    }
    
    /** Save a group activity notification
     * 
     * @param messageType
     * @param clientId2Notify
     * @param sid
     * @param clientIdOfNotifier
     * @param userName
     * @throws Exception
     */
    public void saveNotification_Activity(String messageType, String clientId2Notify, int sid, String clientIdOfNotifier, String userName) throws Exception {
        // Delegates to saveNotification, so duplicate rows are ignored here too.
        saveNotification(messageType, new CollabNotification(clientId2Notify, sid, clientIdOfNotifier, userName));
    }
    
    /** Saved notification that a request for help is being sent
     * 
     * @param clientId2Notify
     * @param clientId
     * @param userName
     * @param sidKey
     * @throws Exception
     */
    public void saveNotification_Request(String clientId2Notify, String clientId, String userName, String sidKey) throws Exception {    
        // The string session key is first resolved to its numeric session id, which is what the
        // row stores; the message type is always "request".
        int sid = CollabSessionKey.lookupSessionId(sidKey);
        saveNotification("request", new CollabNotification(clientId2Notify, sid, clientId, userName));
    }
    
    /** Send email to tutor during a call request
     * 
     * @param cid
     * @param sidKey
     * @param name
     * @param email
     */
    public void sendNotificationAsEmail(String cid,String sidKey, String name, String email) throws Exception {
        try {
            HashMap<String,Object> vmMap = new HashMap<String,Object>();
            vmMap.put("user", name);
            vmMap.put("email", email);
            vmMap.put("sidKey", sidKey);
            vmMap.put("belroriaURI", BelroRiaProperties.getInstance().getBelroRiaHomeURI());
            String templateName = "/src/main/java/belroria/collab/club/notification/email_notification.vm";
            templateName = BelroRiaProperties.getInstance().getBelroRiaHome()+ templateName;
            // The variable now holds the template file's text with lines joined by newlines, and
            // that text is what gets processed.
            templateName = new SbFile(templateName).getFileContents().toString("\n");
            String emailText = VelocityTemplateFromStringManager.getInstance().processTemplate(templateName, vmMap);
            String[] asEmail = { email };
            // The subject, sender and HTML content type are fixed; only the one given address
            // receives the mail.
            SbMailManager.getInstance().sendMessage("Belroria collaboration help request",emailText,asEmail, "admin@tutoring.example", "text/html");
        }
        catch(Exception e) {
            // Failures are printed and swallowed, so callers never see an exception despite the
            // throws clause.
            e.printStackTrace();
        }
    }
}
