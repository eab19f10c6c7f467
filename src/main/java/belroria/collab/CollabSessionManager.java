/*
 * Keeps the in-memory registry of live collaboration sessions keyed by integer session id, and
 * answers queries that span them. Lookups create sessions on demand, while the watcher thread and
 * other callers remove them. Every access to the map locks the map itself, and the listing method
 * copies the values so callers can walk them without the lock. Client queries, namely
 * getAllChatters, getClient and the Facebook linking, are built on that copy. The static history
 * helpers read past messages from the RT_SESSION_MESSAGES and RT_SESSION_KEYS tables through
 * pooled connections, and use getClient to mark which past partners are online now.
 */
package belroria.collab;

import com.google.code.facebookapi.schema.User;

import belroria.BelroRiaException;
import belroria.collab.connection.TutorConnectionManager;
import belroria.collab.social.SocialExtension;
import belroria.facebook.SocialExtensionImplFaceBook;
import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;
import belroria.whiteboard.WhiteBoardDatbaseWatcher;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.util.SbException;

/** Manages collab sessions
 *
 */
public class CollabSessionManager {
    /**
     * Shared instance, cleared by the flushable registered below, so the next getInstance call
     * builds a fresh, empty registry.
     */
    private static CollabSessionManager __instance;

    /**
     * Singleton
     * 
     * @return the shared instance
     */
    public static CollabSessionManager getInstance() {
        // Created lazily on first call; after a flush it is rebuilt here with no sessions.
        if (__instance == null) {
            __instance = new CollabSessionManager();
        }
        return __instance;
    }

    static {
        // Runs once when the class loads, so the flush hook is registered a single time however
        // often the instance is rebuilt.
        BelroriaFlusher.getInstance().addFlushable(new Flushable() {
            public void flush() {
                __instance = null;
            }
        });
    }

    /** Start the background threads that feed the sessions from the database and clean them (at the program's start). */
    public static void startWatchers() {
        // Each getInstance call builds its singleton on first use. For CollabSessionWatcher that
        // construction starts its monitor thread, so a second call finds the watcher already built
        // and starts no second thread.
        CollabSessionDatabaseWatcher.getInstance();
        CollabSessionWatcher.getInstance();
        CollabSessionDatabaseCleaner.getInstance();
        WhiteBoardDatbaseWatcher.getInstance();
        TutorConnectionManager.getInstance();
    }

    /**
     * Live sessions by sid, guarded by synchronizing on this map rather than on the manager.
     */
    Map<Integer, CollabSession> collabSessions = new HashMap<Integer, CollabSession>();
    Logger _logger = LoggerFactory.getLogger(CollabSessionManager.class);

    /**
     * Use getInstance
     * 
     */
    private CollabSessionManager() {
    }

    /** Get CollabSession for given session ID
     * 
     * @param sid
     * @return the existing or newly created session
     * @throws BelroRiaException
     */
    public CollabSession getCollabSession(Integer sid) throws BelroRiaException {
        // Lookup and insert happen under one lock, so two concurrent requests for the same new sid
        // share a single CollabSession. If the constructor throws, nothing is stored.
        synchronized (collabSessions) {
            CollabSession collab = collabSessions.get(sid);
            if (collab == null) {
                collab = new CollabSession(sid);

                // add to current sessions
                collabSessions.put(sid, collab);
            }
            return collab;
        }
    }

    /**
     * Return true if sid is currently a collab sid
     * 
     * @param sid
     * @return true if defined
     */
    public boolean isDefined(int sid) {
        synchronized (collabSessions) {
            // Boxes the int so the key matches by value; for example, isDefined(42) finds a
            // session stored under Integer 42.
            return collabSessions.containsKey(new Integer(sid));
        }
    }

    /**
     * Add new collaboration session
     * 
     */
    public void addCollabSession(CollabSession session) {
        synchronized (collabSessions) {
            // An existing session with the same sid is replaced, not merged.
            collabSessions.put(session.getSessionKey().sid, session);
        }
    }

    /**
     * Get all active collaboration sessions
     * 
     * @return array of active sessions
     */
    public CollabSession[] getAllActiveCollaborationSessions() {
        synchronized (collabSessions) {
            // Returns a copy so callers such as the watcher thread can iterate and remove sessions
            // without holding the lock or modifying the map while iterating it.
            return collabSessions.values().toArray(new CollabSession[collabSessions.size()]);
        }
    }

    /**
     * Remove given session from active session queue
     * 
     */
    public synchronized void removeCollabSessionAsActive(CollabSession session) {
        synchronized (collabSessions) {
            // Only drops the map entry and leaves the session object valid; a later
            // getCollabSession with that sid creates a new session.
            collabSessions.remove(new Integer(session.getSessionKey().getSid()));
        }
    }

    /**
     * Remove given session as active and invalidate it
     * 
     */
    public synchronized void removeCollabSession(CollabSession session) throws SbException {
        // Removal comes before invalidation, so if invalidateSession throws SbException, the
        // session is already gone from the registry.
        removeCollabSessionAsActive(session);
        session.invalidateSession();
    }

    /**
     * Find all active clients in all active sessions
     * 
     * @return list of active clients
     */
    public List<CollabSessionClient> getAllChatters() {
        // Walks a snapshot of every session. Because contains uses equals, a client found in two
        // sessions is listed once, at the position of the first session that holds it.
        List<CollabSessionClient> chatters = new ArrayList<CollabSessionClient>();
        for (CollabSession session : getAllActiveCollaborationSessions()) {
            Collection<CollabSessionClient> clients = session.getAllClients();
            for (CollabSessionClient client : clients) {
                if (chatters.contains(client) == false)
                    chatters.add(client);
            }
        }
        return chatters;
    }

    /**
     * Add SocialExtension to the given client
     * 
     * @param clientId
     * @param fbUser
     *
     * @throws Exception
     */
    public void setSessionClientFacebookUser(String clientId, User fbUser) throws Exception {

        // fbUser must be non-null; a null user fails here with NullPointerException before any
        // database work.
        _logger.info("Setting client facebook uid: " + clientId + ", " + fbUser.getUid().longValue());

        Connection conn = null;
        PreparedStatement st = null;
        try {
            conn = HMConnectionPool.getConnection();
            // Deleting before inserting replaces any earlier link, so this call leaves one row for
            // the client id.
            st = conn.prepareStatement("delete from FB_USERS where client_id = ?");
            st.setString(1, clientId);
            int cnt = st.executeUpdate();
            st.close();

            st = conn.prepareStatement("insert into FB_USERS(client_id, fb_uid)"
                    + "values(?,?)");
            st.setString(1, clientId);
            st.setLong(2, fbUser.getUid().longValue());
            cnt = st.executeUpdate();

            // A wrong insert count is only logged; the in-memory clients below are still updated.
            if (cnt != 1)
                _logger.info("Could not persist client/fb user connection");
        } finally {
            // Runs on success or failure. An exception from either statement propagates after this
            // block, and the in-memory update below is then skipped.
            SqlUtilities.releaseResources(null, st, conn);
        }

        // Updates every active client whose id matches, giving each its own SocialExtension
        // wrapper around the same User.
        List<CollabSessionClient> chatters = getAllChatters();
        for (CollabSessionClient client : chatters) {
            if (client.getId().equals(clientId)) {
                _logger.info("Updating client to facebook UID: " + fbUser.getName());
                SocialExtension faceBookUser = new SocialExtensionImplFaceBook(fbUser);
                client.setFacebookUser(faceBookUser);
            }
        }
    }

    /**
     * get active client for given id
     * 
     * @param clientId
     * @return the client, or null if not active
     * @throws Exception
     */
    public CollabSessionClient getClient(String clientId) throws Exception {
        // Linear search over all active clients; returns the first id match, or null when the
        // client is in no active session.
        List<CollabSessionClient> clients = getAllChatters();
        for (CollabSessionClient client : clients) {
            if (client.getId().equals(clientId))
                return client;
        }
        return null;
    }

    /**
     * Returns up to five recent sessions the client wrote in, each as "sid|sid_key|partners|when",
     * for example "12|abc|*Ann, Bob|yesterday", where a star marks a partner active now. Returns
     * an empty list when the client has no messages.
     */
    public static List<String> findPreviousSessionsForClient(String clientId) throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        PreparedStatement pst = null, prepGetSessionDate = null;
        ResultSet rs = null, rs1 = null, rs2 = null;
        try {
            conn = HMConnectionPool.getConnection();
            // The limit caps the result at five rows, newest message first.
            String sql = "select distinct k.sid, k.sid_key "
                    + " from RT_SESSION_MESSAGES m INNER JOIN RT_SESSION_KEYS k "
                    + " ON m.sid = k.sid "
                    + " where m.cid = ? "
                    + " order by m.message_time desc limit 5 ";

            stmt = conn.prepareStatement(sql);
            stmt.setString(1, clientId);
            rs = stmt.executeQuery();

            List<String> hist = new ArrayList<String>();

            // Cross-joins every distinct writer in the session with one derived row holding the
            // whole days since this client's last message there, so every row carries the same
            // mtime.
            pst = conn
                    .prepareStatement("select distinct user_name, cid, a.mtime from RT_SESSION_MESSAGES, "
                            +
                            " (select DATEDIFF(now(), max(message_time)) as mtime from RT_SESSION_MESSAGES where sid = ? and cid = ? ) a "
                            + "where sid = ? ");

            while (rs.next()) {
                // The same sid is bound for both the subquery and the outer filter.
                int sid = rs.getInt(1); // sid
                pst.setInt(1, sid);
                pst.setString(2, clientId);
                pst.setInt(3, sid);
                rs1 = pst.executeQuery();
                StringBuilder sb = new StringBuilder();
                // Stays "..." when the client's own row is skipped, as happens when the client's
                // user name is empty.
                String when = "...";
                while (rs1.next()) {
                    String userName = rs1.getString(1);
                    // Rows with no user name are ignored, whether they belong to partners or to
                    // the client itself.
                    if (userName == null || userName.length() == 0)
                        continue;

                    String pcid = rs1.getString(2);
                    // The client's own row supplies only the age; it is never listed as a partner.
                    if (pcid.equals(clientId)) {
                        int days = rs1.getInt(3);
                        when = formatWhenString(days);
                        continue;
                    }
                    // Online means present in some active session right now, as getClient reports.
                    boolean isOnline = (getInstance().getClient(pcid) != null);

                    if (sb.length() > 0)
                        sb.append(", ");
                    sb.append(String.format("%s%s", isOnline ? "*" : "", userName));
                }
                // Closed and nulled on each pass, so the finally block only sees a result set left
                // open by a failing pass.
                rs1.close();
                rs1 = null;
                // Reads the columns again from the outer row, so sid and sid_key pass through as
                // strings.
                hist.add(String.format("%s|%s|%s|%s", rs.getString(1), rs.getString(2), sb.toString(), when));
            }
            return hist;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Statement and result-set pairs are handed back first, and the connection is passed
            // only in the last call.
            SqlUtilities.releaseResources(rs2, prepGetSessionDate, null);
            SqlUtilities.releaseResources(rs1, pst, null);
            SqlUtilities.releaseResources(rs, stmt, conn);
        }
    }

    /**
     * Maps whole days to a label. Zero or fewer gives "Today", 1 gives "yesterday", 2 to 6 give
     * named days, 7 to 13 give "last week", and from 14 on it gives whole weeks; for example, 20
     * days gives "2 weeks " with a trailing space.
     */
    private static String formatWhenString(int days) {
        if (days < 1) {
            return "Today";
        } else if (days == 1) {
            return "yesterday";
        } else if (days < 3) {
            return "two Days Ago";
        } else if (days < 4) {
            return "three Days Ago";
        } else if (days < 5) {
            return "four Days Ago";
        } else if (days < 6) {
            return "five Days Ago";
        } else if (days < 7) {
            return "six Days Ago";
        } else if (days < 14) {
            return "last week";
        } else {
            return (days / 7) + " weeks ";
        }
    }

    /**
     * Finds messages by other clients in every session this client wrote in, skips blank user
     * names, and orders newest first. The result has one row per distinct combination of sid, key,
     * partner and name.
     */
    static final private String PREV_COLLABORATORS_SQL = "select distinct m2.sid, k.sid_key, m2.cid, m2.user_name "
            + "from RT_SESSION_MESSAGES m2, RT_SESSION_KEYS k, "
            + " (select distinct sid, cid from RT_SESSION_MESSAGES where cid = ?) m1 "
            + "where k.sid = m1.sid "
            + "  and m2.sid = m1.sid "
            + "  and m2.cid <> m1.cid "
            + "  and m2.user_name <> '' "
            + "order by m2.message_time desc"
            + "";

    /**
     * Groups the query rows into one CollaboratorInfo per partner client id, in order of that
     * partner's newest message. For rows (5,k5,B,Bob), (7,k7,B,Bobby) and (5,k5,C,Cy), the result
     * is B with names Bob and Bobby and sids 5 and 7, then C with Cy and sid 5. Returns an empty
     * list when nothing matches.
     */
    public static List<CollaboratorInfo> findPreviousCollaboratorsForClient(String clientId) throws Exception {
        System.out.println("GETTING COLLABORATORS FOR: " + clientId);

        List<CollaboratorInfo> friends = new ArrayList<CollaboratorInfo>();

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = HMConnectionPool.getConnection();
            ps = conn.prepareStatement(PREV_COLLABORATORS_SQL);
            ps.setString(1, clientId);
            rs = ps.executeQuery();
            while (rs.next()) {
                int sid = rs.getInt(1);
                String sidKey = rs.getString(2);
                String friendId = rs.getString(3);
                String userName = rs.getString(4);

                CollaboratorInfo friend = null;

                // see if we have this collab already
                for (CollaboratorInfo ci : friends) {
                    if (ci.getClientId().equals(friendId)) {
                        friend = ci;
                        break;
                    }
                }

                if (friend == null) {
                    friend = new CollaboratorInfo();
                    friend.setClientId(friendId);
                    friends.add(friend);
                }

                // Both adders ignore duplicates, so repeated rows for the same name or sid add
                // nothing.
                friend.addUserName(userName);
                friend.addSid(sid, sidKey);
            }

            return friends;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            SqlUtilities.releaseResources(rs, ps, conn);
        }

    }
}
