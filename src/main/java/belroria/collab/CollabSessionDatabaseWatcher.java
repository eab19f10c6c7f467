/*
 * Polls RT_SESSION_MESSAGES every half second for rows newer than a moving timestamp and hands
 * each new message to its collaboration session. The singleton's constructor sets the timestamp to
 * the current time, registers itself with the flusher and starts the polling thread. On each pass,
 * lookForChanges reads up to 50 of the newest rows past _lastUpdate, advances _lastUpdate to the
 * newest message time seen and creates any session this server does not know yet.
 * distributeChanges then adds each message to its session, and the loop runs while _dbThread still
 * refers to the running thread.
 */
package belroria.collab;

import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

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

/**
 * Watch database for ACTION message messages and send them over to any
 * listeners on a session.
 * 
 */
public class CollabSessionDatabaseWatcher implements Runnable, Flushable {

	static private CollabSessionDatabaseWatcher __instance;

	static public CollabSessionDatabaseWatcher getInstance() {
		if (__instance == null)
			__instance = new CollabSessionDatabaseWatcher();
		return __instance;
	}
	Logger _logger = LoggerFactory.getLogger(CollabSessionDatabaseWatcher.class);

	long _lastUpdate;

	Thread _dbThread;

	private CollabSessionDatabaseWatcher() {
		_lastUpdate = System.currentTimeMillis();

		BelroriaFlusher.getInstance().addFlushable(this);

		startListening();
	}

	/**
	 * Moving the timestamp to now makes the next poll skip every message written before the flush.
	 */
	public synchronized void flush() {
		_logger.info("Resetting lastUpdate in session checking thread");
		_lastUpdate = System.currentTimeMillis();
	}

	private void startListening() {
		_dbThread = new Thread(this);
		_dbThread.setName("CollabSessionDatabaseWatcher");
		_dbThread.start();
	}

	@SuppressWarnings("unused")
	private void shutdown() {
		_dbThread = null;
	}

	// Runnable interface
	public void run() {

		_logger.info("CollabSessionDatabaseWatcher: thread is  watching RT_SESSION_MESSAGES for changes");

		Thread thisThread = Thread.currentThread();
		// shutdown clears _dbThread, which ends this loop at the next check.
		while (_dbThread == thisThread) {

			try {
				List<CollabMessageContext> changes = lookForChanges(this._lastUpdate);

				if (changes != null && changes.size() > 0) {
					distributeChanges(changes);
				}
				Thread.sleep(WAIT_BETWEEN_QUERIES);
			} catch (Exception e) {
				_logger.info("error finding changes", e);
				try {
					Thread.sleep(WAIT_BETWEEN_QUERIES);
				} catch (InterruptedException ie) {
				}
			}
		}
		_logger.info("CollabSessionDatabaseWatcher thread has ended");
	}

	/**
	 * Each message is looked up by its session id and appended to that session. An exception from
	 * one message stops the rest of the list and reaches the catch in run.
	 */
	private void distributeChanges(List<CollabMessageContext> changes)
			throws Exception 
		{
		_logger.debug("Distributing changes:  " + changes.size());

		for (CollabMessageContext context : changes) {
			CollabSession collabSession = CollabSessionManager.getInstance()
					.getCollabSession(context.getSid());
			collabSession.addNewMessage(context);

			_logger.debug(collabSession + ", " + context);
		}
	}

	public long getLastUpdate() {
		return this._lastUpdate;
	}

	int WAIT_BETWEEN_QUERIES = 500; // every 1/2 second
	/**
	 * Remembers the last timestamp logged, so the debug line appears only when the timestamp
	 * moves.
	 */
	long lastUpdatePrevious;

	/*
	 * Newest records first.
	 */
	String sql = "select m.user_name, message, message_time_with_mills, message_location, pointer_xy,m.sid, mid,k.sid_key "
			+ " from RT_SESSION_MESSAGES m, RT_SESSION_KEYS k "
			+ "where m.sid = k.sid " + "and message_time_with_mills > ? "
			+ "ORDER BY mid desc LIMIT 50"; // limit safety

	/**
	 * Returns the messages with a time after lastUpdated, newest first, and raises _lastUpdate to
	 * the newest time read. For example, with lastUpdated at 1000 and rows at 1500 and 1200, both
	 * rows are returned and _lastUpdate becomes 1500, so the next poll asks for times above 1500.
	 * A query failure is logged and the rows gathered so far are returned.
	 */
	public List<CollabMessageContext> lookForChanges(long lastUpdated) throws Exception {

		List<CollabMessageContext> data = new ArrayList<CollabMessageContext>();

		Calendar cal = new GregorianCalendar();
		cal.setTime(new Date(lastUpdated));

		Connection conn = HMConnectionPool.getConnection();
		PreparedStatement prepStatement = null;
		try {

			prepStatement = conn.prepareStatement(sql);
			prepStatement.setLong(1, lastUpdated);
			if (lastUpdated != this.lastUpdatePrevious) {
				_logger.debug("CollabSessionDatabaseWatcher: looking for changes since: "
						+ new Date(lastUpdated));
				this.lastUpdatePrevious = lastUpdated;
			}

			ResultSet rs = prepStatement.executeQuery();
			while (rs.next()) {
				try {
					String msgFrom = rs.getString(1);
					String msg = rs.getString(2);
					long msg_date = rs.getLong(3);
					String messageLocation = rs.getString(4);
					String pointerXy = rs.getString(5);
					int sid = rs.getInt(6);
					int mid = rs.getInt(7);
					String sidKey = rs.getString(8);

					// The next poll's starting point moves because this updates the field rather
					// than the parameter.
					if (msg_date > _lastUpdate)
						_lastUpdate = msg_date;

					CollabMessageContext solContext = new CollabMessageContext(
							sid, msg_date, messageLocation, msg, msgFrom,
							pointerXy);

					// if session not defined for this application
					// server, then add it.
					if (!CollabSessionManager.getInstance().isDefined(sid)) {
						// A message for a session unknown to this server registers that session
						// with its key, so distributeChanges can find it.
						CollabSession session = new CollabSession(solContext.sid, sidKey);
						CollabSessionManager.getInstance().addCollabSession(session);
					}
					
					solContext.setMessageId(mid);
					
					_logger.debug("CollabSessionDatabaseWatcher found new message: "
							+ solContext.toString());
					data.add(solContext);
				} catch (Throwable th) {
					// A bad row is logged and skipped, so the other rows are still returned.
					_logger.info("Error handing new messages from database", th);
				}
			}
		} catch (Exception e) {
			LoggerFactory.getLogger(getClass()).info("Error getting client session data", e);
		} finally {
			SqlUtilities.releaseResources(null, prepStatement, conn);
		}
		return data;
	}

	public static void main(String args[]) {
		try {
			new CollabSessionDatabaseWatcher();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
