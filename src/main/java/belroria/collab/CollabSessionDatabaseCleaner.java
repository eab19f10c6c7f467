/*
 * Runs a background thread that, every 30 seconds, deletes RT_SESSION_MESSAGES rows whose message
 * starts with $SYS$ and is older than 15 minutes. The singleton's constructor starts the thread,
 * and the loop keeps going only while _dbThread still refers to the running thread. A flushable
 * registered when the class loads flushes the current instance, which clears _dbThread so the old
 * loop ends after its sleep. It then creates a fresh instance with a new thread.
 */
package belroria.collab;

import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that removes $SYS$ records on an interval
 * 
 */
public class CollabSessionDatabaseCleaner implements Flushable, Runnable {

	static private CollabSessionDatabaseCleaner __instance;

	static public CollabSessionDatabaseCleaner getInstance() {
		if (__instance == null)
			__instance = new CollabSessionDatabaseCleaner();
		return __instance;
	}
	Logger _logger = LoggerFactory.getLogger(CollabSessionDatabaseCleaner.class);

	long _lastUpdate;

	/**
	 * Assigned before the constructor body runs, so the constructor can start it.
	 */
	Thread _dbThread = new Thread(this);

	final static int WAIT_BETWEEN_QUERIES = 30 * 1000; // every 30SEC;

	static {

		BelroriaFlusher.getInstance().addFlushable(new Flushable() {
			public void flush() {
				if (__instance != null)
					__instance.flush();
				__instance = null;
				CollabSessionDatabaseCleaner.getInstance();
			}
		});
	}

	private CollabSessionDatabaseCleaner() {
		_dbThread.start();
	}

	public synchronized void flush() {
		_dbThread = null;
	}

	// Runnable interface
	public void run() {
		_logger.info("CollabSessionCleaner: thread is watching RT_SESSION_MESSAGES table");

		Thread thisThread = Thread.currentThread();
		try {
			// flush sets this field to null, which ends the loop at the next check.
			while (_dbThread == thisThread) {
				Connection conn = null;
				Statement ps = null;
				try {
					conn = HMConnectionPool.getConnection();
					String sql = "delete   from RT_SESSION_MESSAGES  where  substring(message, 1,5) = '$SYS$' "
									+ " and    date_add(now(), interval -15 MINUTE) > message_time "
									+ " order by mid desc";
					
					ps = conn.createStatement();
					int found = ps.executeUpdate(sql);
					if (found > 0) {
						_logger.debug("Removed " + found + " old $SYS$ records");
					}

				} catch (Exception e) {
					// A failed query is logged, and the loop sleeps and then tries again.
					_logger.error("CollabSessionCleaner: cleanup query failed, will retry", e);
				} finally {
					SqlUtilities.releaseResources(null, ps, conn);
				}

				// An interruption here escapes to the outer catch and ends the thread.
				Thread.sleep(WAIT_BETWEEN_QUERIES);
			}
			_logger.info("CollabSessionDatabaseWatcher thread has ended");
		} catch (Exception e) {
			_logger.error("CollabSessionDatabaseWatcher as been aborted!", e);
		}
	}

	public static void main(String args[]) {
		try {
			getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
