/*
 * Shared base for collab actions: it marks system messages and polls the database for newer
 * messages in the client's other sessions. checkForNewMessages works as a timestamp handshake. The
 * client sends the lastUpdate it was last given and gets back the sessions that have newer
 * messages, plus a new lastUpdate to send next time.
 */
package belroria.collab.server.action;

import belroria.collab.CollabMessage;
import belroria.collab.CollabMessageMainPropertyParser;
import belroria.collab.CollabMessages;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.logger.SbLogger;
import sb.util.SbException;

public abstract class BaseAction implements CollabServerAction {

    public static Logger _logger = LoggerFactory.getLogger(AskAction.class);

    /**
     * Prefixes the text with "$SYS$", the marker the actions use for system messages.
     */
    public static String makeSysMessage(String userName, String msg) {
        msg = "$SYS$" + msg;    
        return msg;
    }
    
    
    /**
     * Returns one row per session of the client, other than the session in parameter 2, with the
     * latest message time after parameter 3.
     */
    String CHECK_FOR_NEW_MSGS_SQL = "select s.sid, max(m.message_time) from RT_SESSION_MESSAGES m " +
                                    "INNER JOIN RT_SESSION s ON s.sid = m.sid " +
                                    "where s.client_id = ? " + 
                                    "  and s.sid != ? " +
                                    "  and message_time > ? " + 
                                    "group by s.sid";
    
    /**
     * A lastUpdate of 0 skips the query and returns no messages with the current time, which seeds
     * the next poll. Otherwise each row becomes an entry built only from its sid, and lastUpdate
     * moves to the newest time found if that is later. For example, lastUpdate 1000 with rows (5,
     * 1500) and (7, 1200) gives two entries and lastUpdate 1500, while no rows keep 1000. Errors
     * are logged, and the result then comes back with lastUpdate unchanged and its messages not
     * set.
     */
    protected CollabMessages checkForNewMessages(CollabMessageMainPropertyParser messageProperties,long lastUpdate) throws SbException {

        Connection conn=null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        CollabMessages collabMessages = new CollabMessages();
        long nextUpdate = (lastUpdate != 0) ? lastUpdate : System.currentTimeMillis();
        try {
            if(lastUpdate != 0) {
                List<CollabMessage> messList = new ArrayList<CollabMessage>();
                
                long maxUpdate = 0;
                
                conn = HMConnectionPool.getConnection();
                ps = conn.prepareStatement(CHECK_FOR_NEW_MSGS_SQL);
                ps.setString(1, messageProperties.getClientId());
                // The current session, given by the tutor id, is excluded, so only other sessions
                // are reported.
                ps.setInt(2, messageProperties.getTutorId());
                ps.setTimestamp(3, new Timestamp(lastUpdate));
                rs = ps.executeQuery();
                while (rs.next()) {
                    
                    CollabMessage collabMessage = new CollabMessage(null, rs.getLong(1), null);
                    messList.add(collabMessage);
                    long updateTime = rs.getTimestamp(2).getTime();
                    
                    if(updateTime > maxUpdate)
                        maxUpdate = updateTime;
                }
                collabMessages.setMessages(messList);
                if(maxUpdate > nextUpdate)
                    nextUpdate = maxUpdate;
            }
        } catch (Exception e) {
            SbLogger.postMessage(e);
        } finally {
            SqlUtilities.releaseResources(rs, ps, conn);
        }
        collabMessages.setLastUpdate(nextUpdate);
        return collabMessages;
    }
    

}
