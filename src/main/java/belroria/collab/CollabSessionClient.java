/*
 * Tracks one participant's position in a CollabSession's message stream. The client stores the
 * time of the newest message it has taken. Each getNewChanges poll fetches newer messages from the
 * session, advances that time, and drops messages marked as excluded for this client. The
 * remaining messages accumulate in collabChanges until clearChanges empties it. An optional
 * listener is notified through fireSessionHasChanges, and display helpers report how long ago the
 * update time last advanced.
 */
package belroria.collab;

import belroria.BelroRiaException;
import belroria.collab.club.CollabClubMemberInfo;
import belroria.collab.social.SocialExtension;
import belroria.collab.social.SocialExtensionImplDefault;
import belroria.whiteboard.Chalk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CollabSessionClient {
    
    Logger _logger = LoggerFactory.getLogger(CollabSessionClient.class);
    
    /** The session we are part of
     * 
     */
    CollabSession session;
    
    /** The change listener that will be notified of session changes
     * 
     */
    CollabSessionClientListener changeListener;
    
    /** the unique id of this client
     * 
     */
    String id;
    
    /** The social extension that the client belongs to, if any
     * 
     * It will be null if there was no social network logged in ...
     * 
     */
    SocialExtension socialExtension;
    
    /**
     * Overwritten by CollabSession.registerOrReregisterClient on every registration.
     */
    String name;
    
    /** The last time of the last change this client has read.  
     * 
     * new changes are allowed when changeTime is more
     * 
     */
    long lastUpdate;
    
    /** time this client last asked for updates, see getNewChanges()
     * 
     */
    long lastTimeWasChecked;
    /**
     * Pending messages for this client; getNewChanges skips entries already present by equals, and
     * the list keeps growing across polls until clearChanges.
     */
    List<CollabMessageContext> collabChanges = new ArrayList<CollabMessageContext>();
    Chalk theChalk;
    
    public CollabSessionClient() {}
    
    public CollabSessionClient(String id, CollabSession session) {
        this.id = id;
        this.session = session;
        // Starting at creation time means getNewChanges skips messages stamped before the client
        // joined.
        this.lastUpdate = System.currentTimeMillis();
        
        _logger.debug("Creating new CollabSessionClient: " + this);
    }
    
    /**
     * Calling this triggers the lazy lookup in getSocialExtension, and requires a session to be
     * set.
     */
    public String toString() {
        
        SocialExtension fb = getSocialExtension();
        String socialInfo = (fb != null)?fb.toString():"";
        return "client id: " + id + 
               ",  Name: " + name + 
               ", last interval: " + getLastPollInfoLabel() +               
               ",  last update: " + getLastUpdate() +
               ", session_key: " + getSession().getSessionKey() +
               ", Social Extension: " + socialInfo;
    }
    
    public CollabClubMemberInfo getMemberInformation() throws BelroRiaException {
        return new CollabClubMemberInfo(id);
    }
    
    /**
     * Returns true for every client, so lockWhiteboardChalk admits any caller.
     */
    public boolean isATutor() {
        return true;
    }

    public CollabSessionClientListener getSessionChangeListener() {
        return changeListener;
    }
    
    public String getLastPollInfoLabel() {
        long lastPollInterval = getLastPollInterval();     
        if(lastPollInterval == 0) return "no interval";
        
        // The division is on longs, giving whole minutes before conversion to double. 150000 ms
        // gives 2.0 and "2.0 minutes ago". 90000 gives 1.0 and "1 minute ago". 30000 gives 0.0 and
        // falls through to "30 seconds ago".
        double mintues = lastPollInterval / (60000);   
        if(mintues > 0) {
            if(mintues > 1) {
                return mintues + " minutes ago";
            }
            else {
                return "1 minute ago";
            }
        }
        
        return (lastPollInterval/1000) + " seconds ago";
    }

    
    public CollabSession getSession() {
        return session;
    }

    public void setSession(CollabSession session) {
        this.session = session;
    }

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public long getLastUpdate() {
        return lastUpdate;
    }
    
    /**
     * Wall-clock time of the last setLastUpdate, which getNewChanges calls only when a newer
     * message arrives; zero until then.
     */
    long lastPollTime=0;
    public synchronized void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
        lastPollTime = System.currentTimeMillis();
    }

    public synchronized void setSessionChangeListener(CollabSessionClientListener listener) {
        this.changeListener = listener;
    }
        
    /**
     * Synchronized with setSessionChangeListener, so the listener cannot be swapped out in the
     * middle of a notification.
     */
    public synchronized void fireSessionHasChanges() {
        if(changeListener != null) {
            changeListener.sessionHasChanged();
        }
    }
    
    /**
     * Returns the live list, not a copy; later polls add to the same instance.
     */
    public synchronized List<CollabMessageContext> getCollabChanges() {
        return collabChanges;
    }

    public synchronized void clearChanges() {
        synchronized (collabChanges) {
            collabChanges.clear();
        }
    }
    
    MessageComparator comparator=new MessageComparator();

    /**
     * Shared instance returned by every getNewChanges call that finds nothing newer.
     */
    public static List<CollabMessageContext> __emptyList = new ArrayList<CollabMessageContext>();
    /**
     * Find any new session message and add them to the queue to be returned to client.
     * 
     * @return all changes from lastUpdate
     * @throws BelroRiaException
     * @see belroria.collab.CollabSession#getNewMessages(long)
     */
    public List<CollabMessageContext> getNewChanges() throws BelroRiaException {
        // Recorded on every poll, whether or not anything new is found.
        lastTimeWasChecked = System.currentTimeMillis();
        long lastUpdateLocal = getLastUpdate();
        CollabMessageContext[] changes = getSession().getNewMessages(lastUpdateLocal);
        if (changes != null && changes.length > 0) {

            // Find latest time we've been sent.
            Arrays.sort(changes, comparator);

            // Raises lastUpdate to the greatest message time among the changes, whatever order the
            // sort leaves them in. Starting at 1000 with changes at 1500 and 1200, it ends at
            // 1500.
            for (CollabMessageContext context : changes) {
                if (context.getMessageTime() > lastUpdateLocal) {
                    lastUpdateLocal = context.getMessageTime();
                    setLastUpdate(lastUpdateLocal);
                    _logger.debug(this.getId() + ": CollabSessionClient lastUpdate changed: " + lastUpdateLocal);
                }
            }

            // Exclusion is applied after the time has advanced, so excluded messages count as
            // consumed and are not fetched again.
            List<CollabMessageContext> onlyIncluded = new ArrayList<CollabMessageContext>();
            for (CollabMessageContext context : changes) {
                if (context.isExcludeFromClient(this) == false) {
                    onlyIncluded.add(context);
                }
            }

            if (onlyIncluded.size() > 0) {
                synchronized (collabChanges) {
                    for (int i = 0; i < onlyIncluded.size(); i++) {
                        // The contains check keeps a message that is still queued from being added
                        // twice.
                        if (!collabChanges.contains(onlyIncluded.get(i)))
                            collabChanges.add(onlyIncluded.get(i));
                    }
                    _logger.debug(String.format(this.getId() + " session has %d changes!", collabChanges.size()));
                }
            } 
            else {
                              
                // When every new message was excluded, such as a requester's own chalk notice, a
                // "Records Skipped" entry is queued instead. It is stamped with the already
                // advanced lastUpdate, so the poll still returns something.
                try {
                    CollabMessageContext solContext = new CollabMessageContext(
                            getSession().getSessionKey().getSid(), 
                            lastUpdate, 
                            null, 
                            "Records Skipped", 
                            "$SYS$", 
                            null);
                    
                    synchronized(collabChanges) {
                        collabChanges.add(solContext);
                    }
                    
                } catch (Exception e) {
                   _logger.info("Error informing clients of excluded data", e);
                }
            }

            // Includes earlier entries not yet removed by clearChanges, not just those from this
            // poll.
            return collabChanges;
        } else {
            return __emptyList;
        }
    }
    
    /**
     * Before the first setLastUpdate, lastPollTime is 0, so this equals the current epoch
     * milliseconds.
     */
    public long getLastPollInterval() {
        return System.currentTimeMillis() - lastPollTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The result is cached once found; a null result leads to another lookup on the next call.
     */
    public SocialExtension getSocialExtension() {
        if(socialExtension==null) {
            socialExtension = SocialExtensionImplDefault.getSocialExtensionForClient(id);
        }
        return socialExtension;
    }

    /**
     * Replaces any cached or lazily loaded social extension.
     */
    public void setFacebookUser(SocialExtension user) {
        this.socialExtension = user;
    }
}
