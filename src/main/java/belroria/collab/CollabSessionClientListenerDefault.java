/*
 * Base listener that keeps an abort flag under the object lock and reports no changes unless a
 * subclass overrides hasChanged.
 */
package belroria.collab;

public abstract class CollabSessionClientListenerDefault implements
		CollabSessionClientListener {
	public boolean abortListen;
	
	public synchronized boolean hasChanged() {
		return false;
	}

	public synchronized void setAbortListen(boolean trueFalse) {
		this.abortListen = trueFalse;
	}

	@Override
	public synchronized boolean hasAborted() {
		return abortListen;
	}
}
