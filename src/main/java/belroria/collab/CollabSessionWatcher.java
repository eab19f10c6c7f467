/*
 * Runs one background thread that sweeps all active collaboration sessions every 15 seconds. Each
 * sweep drops sessions that have had no clients for more than two minutes since creation, purges
 * messages older than the message age limit, and removes clients whose last poll is older than ten
 * minutes. The private constructor starts the thread, so the first getInstance call starts it. A
 * flush sets the abort flag on the running instance and builds a replacement, whose constructor
 * starts a new thread.
 */
package belroria.collab;

import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Watch collaboration messages and flush as necessary
 *
 */
public class CollabSessionWatcher  {
	final static int COLLAB_SESSION_CHECK_INTERVAL=1000 * 15; // 15 seconds 
    
	// if client inactive for this long, remove them!
	final static int MAX_INACTIVE_CLIENT =1000 * 60 * 10; // 10 minutes
	/**
	 * 1000*60*10*1000 ms is 600,000,000 ms, which still fits in an int.
	 */
	final static int COLLAB_MESSAGE_MAX_AGE = 1000 * 60 * 10 * 1000; // 10000 minutes
	private static CollabSessionWatcher __instance;
	
	static {
        BelroriaFlusher.getInstance().addFlushable(new Flushable() {
            public void flush() {
                if (__instance != null) {
                    // The old thread checks the flag only at the top of its loop, so it may finish
                    // a sweep and a 15-second sleep before it ends.
                    __instance.setAbortThread(true);
                }
                __instance=null;
                CollabSessionWatcher.getInstance();
            }
        });
	}
  
	public static CollabSessionWatcher getInstance() {
	    if (__instance == null) {
	        __instance = new CollabSessionWatcher();
	    }
	    return __instance;
	}
	
    Map<String, CollabSessionClient> collabSessions = new HashMap<String, CollabSessionClient>();
    Logger _logger = LoggerFactory.getLogger(CollabSessionWatcher.class);
    
    CollabSession collabSession;
	boolean abortThread;
    protected void setAbortThread(boolean yesNo) {
        this.abortThread=yesNo;
    }

	/** Create CollabSessionWatcher and start its monitor thread;
	 *  errors inside the loop are only logged
	 */
	private CollabSessionWatcher()  {
		
		// periodically check collab sessions and flush
		Thread monitor = new Thread() {
			
			/**
			 * Monitor collab sessions: 
			 * 
			 *   - flush old clients
			 *   - flush old messages
			 */
			public void run() {
				_logger.info("Starting CollabSessionWatcher thread, interval: " + COLLAB_SESSION_CHECK_INTERVAL);
				// Checked once per sweep; nothing resets the flag, so a stopped instance stays
				// stopped.
				while (abortThread == false) {
					try {
						long timeStart = System.currentTimeMillis();
						// Iterates a copied array, so removing sessions below does not disturb
						// this loop.
						for(CollabSession collabSession: CollabSessionManager.getInstance().getAllActiveCollaborationSessions()) {
							Collection<CollabSessionClient> clients = collabSession.getAllClients();
							
							// if no clients and not had time to join
							if(clients.size() == 0 && ((System.currentTimeMillis() - collabSession.createTime) > 1000 * 120)) {
								_logger.debug("removing old session due to no clients: " + collabSession.toString());
								// The session is only deregistered, not invalidated; continue
								// skips its purge and client checks.
								CollabSessionManager.getInstance().removeCollabSessionAsActive(collabSession);
								continue;
							}
							
							// flush old messages
							collabSession.purgeRecords(COLLAB_MESSAGE_MAX_AGE);

							// flush old clients
							for (CollabSessionClient client : clients) {
								if (client.getLastPollInterval() > MAX_INACTIVE_CLIENT) {
									_logger.info("Removing client due to inactivity: " + client);
									collabSession.removeClient(client);
								}
							}
						}
						// Measures the sweep alone, before the sleep.
						Long timeEnd = System.currentTimeMillis() - timeStart;
						_logger.debug("**********************************************************************CollabSessionWatcher loop time: " + timeEnd);
						Thread.sleep(COLLAB_SESSION_CHECK_INTERVAL);
					}
					catch (Exception e) {
						_logger.info("Error checking collab changes",e);
						// Sleeping after an error keeps a repeating failure from looping without
						// pause.
						try {
							Thread.sleep(COLLAB_SESSION_CHECK_INTERVAL);
						}
						catch (InterruptedException ie) {
							_logger.info("CollabSessionWatcher sleep interrupted", ie);
						}
					}
				}
				_logger.info("CollabSessionWatcher ended, abort thread: " + abortThread);
			}
		};
		monitor.setName("CollabSessionWatcher");
		monitor.start();
	}
	
}
