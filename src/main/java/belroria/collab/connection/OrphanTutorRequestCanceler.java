/*
 * A background thread repeatedly marks active rows in RT_TUTOR_REQUEST as inactive once they are
 * older than TutorConnectionManager.MAX_ACTIVE_REQUEST_TIME minutes, then sleeps fifteen minutes.
 * It stops when setBreakFlag(true) is seen at the top of the loop, or after the first exception of
 * any kind.
 */
package belroria.collab.connection;

import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Thread that runs periodically and cancels active tutor requests
 * that have been waiting a long time.
 */

class OrphanTutorRequestCanceler extends Thread {
    /**
     * Checked only at the start of each pass, so a stop request can take up to one full sleep to
     * take effect.
     */
    boolean breakFlag = false;
    static Logger __logger = LoggerFactory.getLogger(OrphanTutorRequestCanceler.class);
    /**
     * 15 × 1000 × 60 = 900,000 milliseconds, which is fifteen minutes.
     */
    static int WAIT_TIME_QUERY = 15 * 1000 * 60;
    

    public OrphanTutorRequestCanceler() {
        setName("OrphanTutorRequestCanceler");
    }
    
    public void setBreakFlag(boolean yn) {
        breakFlag = yn;
    }
    
    @Override
    public void run() {
        
        // Age is counted in whole minutes: a request 7 minutes 59 seconds old counts as 7, so with
        // a limit of 7 it is cancelled only once it is 8 minutes old.
        String sql = "update RT_TUTOR_REQUEST " +
        " set active = 0 " + 
        " where active = 1 " + 
        " and floor(time_to_sec(timediff(now(), request_time))/60) > " + TutorConnectionManager.MAX_ACTIVE_REQUEST_TIME;
        
        Connection conn=null;
        Statement stmt=null;
        while(! breakFlag) {
            conn=null;
            stmt=null;
            try {
                __logger.debug("Canceling orhpaned tutor requests");
                conn=HMConnectionPool.getConnection();
                stmt = conn.createStatement();
                int cnt = stmt.executeUpdate(sql);
                if(cnt > 0) {
                    __logger.info("OrphanTutorRequestCanceler: " + cnt);
                }
                // The sleep sits inside the try block, so the pooled connection is released in
                // finally only after the wait ends.
                Thread.sleep(WAIT_TIME_QUERY);
            }
            catch(Exception e) {
                __logger.info("Error canceling orphaned requests", e);
                // Any failure ends the thread for good, including an interrupt during the sleep;
                // it does not retry.
                breakFlag = true;
            }
            finally {
                // Runs once per pass, so every pass takes and returns its own connection.
                SqlUtilities.releaseResources(null,stmt, conn);
            }
        }
        __logger.debug("OrphanTutorRequestCanceler exiting");
    }            
}
