/*
 * A CollabSessionClient calls sessionHasChanged on this listener when the session changes; the
 * listener also exposes change and abort flags.
 */
package belroria.collab;

public interface CollabSessionClientListener {
    boolean hasChanged();
    void sessionHasChanged();
    void setAbortListen(boolean abort);
    boolean hasAborted();
}
