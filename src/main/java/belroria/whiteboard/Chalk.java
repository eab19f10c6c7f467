package belroria.whiteboard;

import belroria.collab.CollabSessionClient;

/** The whiteboard chalk of a session: the client who may draw, and whether a tutor has locked it.
 * 
 */
public class Chalk {

    CollabSessionClient client;
    /**
     * Until they are set, the client is null and locked is false. Nothing here ties one to the
     * other.
     */
    boolean locked;

    public CollabSessionClient getClient() {
        return client;
    }

    public void setClient(CollabSessionClient client) {
        this.client = client;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
