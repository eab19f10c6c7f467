/*
 * Polls the RT_SESSION_WHITEBOARD table on a background thread and hands each new row, formatted
 * as a whiteboard command message, to the collab session whose sid it carries. _lastUpdate holds
 * the highest whiteboard id already handled: the constructor seeds it with the table's current
 * maximum so old rows are not replayed, lookForChanges advances it row by row, and flush sets it
 * back to 0. One instance is kept through getInstance, and a Flushable registered at class load
 * stops the current poller and starts a fresh one.
 */
package belroria.whiteboard;

import belroria.BelroRiaProperties;
import belroria.collab.CollabMessageContext;
import belroria.collab.CollabSession;
import belroria.collab.CollabSessionManager;
import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;
import belroria.util.HMConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;
import sb.util.SbUtilities;

public class WhiteBoardDatbaseWatcher extends Thread {
    /* singleton */
    static private WhiteBoardDatbaseWatcher __instance;
    /**
     * Creates the single watcher on first use; creating it also starts polling.
     */
    static public WhiteBoardDatbaseWatcher getInstance() {
        if (__instance == null)
            __instance = new WhiteBoardDatbaseWatcher();
        return __instance;
    }

    Logger _logger = LoggerFactory.getLogger(WhiteBoardDatbaseWatcher.class);

    /** last whiteboard id seen; we query for successive changes */
    int _lastUpdate;

    /** monitor thread */
    Thread _dbThread;

    static {
        // On flush the running poller is told to stop and a new instance is built, which rereads
        // the maximum id and starts its own thread.
        BelroriaFlusher.getInstance().addFlushable(new Flushable() {
            @Override
            public void flush() {
                if(__instance != null)
                    __instance.shutdown();
                __instance = null;
                getInstance();
            };
        });
    }
    
    /** construct single instance and start monitoring datbase for whiteboard changes */
    private WhiteBoardDatbaseWatcher() {
        setName("WhiteBoardDatbaseWatcher");
                
        try {
            // If the maximum cannot be read, polling starts from id 0 and every existing row is
            // delivered.
            setLastUpdateValue();
        } catch (Exception e) {
            _logger.info("Could not initialize max(whiteboard_id)", e);
            _lastUpdate = 0;
        }
        
        startListening();
    }
    
    private void setLastUpdateValue() throws Exception {
        String sql = "SELECT MAX(whiteboard_id) from RT_SESSION_WHITEBOARD";
        SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject()
                .getSbDBConnection().createRecordSet("", sql);
        _lastUpdate = SbUtilities.getInt(rs.getColumnValue(0, 0));
        _logger.info("Whiteboard: set last id: " + _lastUpdate);
    }

    /**
     * The next lookForChanges call then asks for ids above 0, fetching every stored row again.
     */
    public synchronized void flush() {
        _logger.info("Resetting lastUpdate in session checking thread");
        _lastUpdate = 0;
    }
    
    /** start a thread to listen for changes to DB */
    private void startListening() {
        // The watcher serves as the body of a separate Thread; run compares against that thread to
        // decide whether to keep looping.
        _dbThread = new Thread(this);
        _dbThread.start();
    }

    /** called only by Flusher */
    private void shutdown() {
        // Clearing the reference makes run's loop test fail, so the thread ends after its current
        // query or sleep.
        _dbThread = null;
    }
    
    @Override
    public void run() {
        _logger.info("WhiteBoardDatbaseWatcher: thread is watching RT_SESSION_WHITEBOARD for changes");

        Thread thisThread = Thread.currentThread();
        while (_dbThread == thisThread) {
            try {
                
                // lookForChanges moves _lastUpdate forward itself, so each pass asks only for
                // newer rows.
                List<CollabMessageContext> changes = lookForChanges(_lastUpdate);
                if (changes != null && changes.size() > 0) {
                    distributeChanges(changes);
                }
                Thread.sleep(WAIT_BETWEEN_QUERIES);
            } catch (Exception e) {
                _logger.info("error finding changes", e);
                try {
                    // Sleeping after an error too keeps a failing database from being queried in a
                    // tight loop; an interrupt just shortens the wait.
                    Thread.sleep(WAIT_BETWEEN_QUERIES);
                } catch (InterruptedException ie) {
                }
            }
        }
        _logger.info("WhiteBoardDatbaseWatcher thread has ended");
    }
    
    /**
     * Distribute whiteboard changes to the session of each message.
     * 
     * @param changes List<CollabMessageContext>
     *            
     * @throws Exception
     */
    private void distributeChanges(List<CollabMessageContext> changes) throws Exception {
        
        _logger.debug("Distributing whiteboard changes:  " + changes.size());
        for (CollabMessageContext context : changes) {
            CollabSession collabSession = CollabSessionManager.getInstance().getCollabSession(context.getSid());
            collabSession.addNewMessage(context);
            _logger.debug(collabSession + ", " + context);
        }
    }

    public long getLastUpdate() {
        return _lastUpdate;
    }

    /**
     * Pause between polls, in milliseconds.
     */
    int WAIT_BETWEEN_QUERIES = 500;
    
    /**
     * Id from the previous call, kept only so the debug line below is written when the id changes
     * rather than on every poll.
     */
    long lastUpdatePrevious;
    
    /** look for changes since the given whiteboard id; return empty list if none */
    public List<CollabMessageContext> lookForChanges(long lastUpdated) throws Exception {
        
        List<CollabMessageContext> data = new ArrayList<CollabMessageContext>();
        
        Calendar cal = new GregorianCalendar();
        cal.setTime(new Date(lastUpdated));

        // Rows come back in ascending id order, so after the loop _lastUpdate holds the highest id
        // that was converted.
        String sql = "select * from RT_SESSION_WHITEBOARD where whiteboard_id > ? order by whiteboard_id";
        Connection conn = null;
        PreparedStatement ps = null;

         conn=HMConnectionPool.getConnection();

        try {
        	ps = conn.prepareStatement(sql);
            ps.setLong(1, lastUpdated);

            if (lastUpdated != lastUpdatePrevious) {
                _logger.debug("WhiteBoardDatabaseWatcher: looking for changes since: " + new Date(lastUpdated));
                lastUpdatePrevious = lastUpdated;
            }

            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
            	// A row that throws is logged and skipped, and the remaining rows are still read.
            	try {
            	String clientId = rs.getString("client_id");
                int sid = rs.getInt("sid");
                int whiteboardId = rs.getInt("whiteboard_id");
                long msg_date = rs.getLong("insert_time_mills");
                // These fields are not read from the row; fixed values fill them.
                String messageLocation = "{}";
                String msgFrom = "Whiteboard";
                String pointerXy = "{}";

                String command = rs.getString("command");
                String commandData = rs.getString("command_data");

                String msg = formatWhiteBoardCommand(command, clientId, whiteboardId, commandData);

                CollabMessageContext solContext = new CollabMessageContext(sid, msg_date, messageLocation, msg, msgFrom, pointerXy);

                CollabSessionManager.getInstance().isDefined(sid);

                _logger.debug("WhiteBoardDatabaseWatcher found new message: " + solContext.toString());

                data.add(solContext);
                // Set per row rather than once at the end, so rows already added stay counted even
                // if a later row fails.
                _lastUpdate = whiteboardId;
            	}catch (Throwable th){
            		_logger.info("Error handing new messages from database", th);
            		
            	}
            }

        } catch (Exception e) {
            // A query failure is logged and the list built so far, possibly empty, is returned, so
            // the polling loop carries on.
            LoggerFactory.getLogger(this.getClass())
                    .info("Error getting client session data", e);
        }
        finally{
        	if(ps != null){
        		try {
                    ps.close();conn.close();
                }
                catch (Exception e) {
                }
        	}
        }

        return data;
    }

    /**
     * Format a whiteboard command
     * 
     * @param command
     * @param clientId
     * @param whiteboardId
     * @param commandData
     * @return
     */
    public static String formatWhiteBoardCommand(String command, String clientId, int whiteboardId, String commandData) {
        // For command draw, client c1, id 42 and data {x:1} this yields $WHITEBOARD$ draw c1
        // 42:{x:1}.
        return String.format("$WHITEBOARD$ %s %s %d:%s", command, clientId, whiteboardId, commandData);
    }

    public static void main(String args[]) {
        try {
            // Constructing the watcher starts the polling thread, which keeps the program running.
            new WhiteBoardDatbaseWatcher();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
