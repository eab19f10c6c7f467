package belroria.collab;

/** A session that has new messages, as found by BaseAction.checkForNewMessages.
 * 
 */
public class CollabMessage {

    String userName;
    long sid;
    String message;

    /**
     * sid is the session that has the new messages.
     */
    public CollabMessage(String userName, long sid, String message) {
        this.userName = userName;
        this.sid = sid;
        this.message = message;
    }

    public long getSid() {
        return sid;
    }
}
