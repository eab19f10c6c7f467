/*
 * Listener whose changed flag latches true once sessionHasChanged is called and then stays true.
 */
package belroria.collab;

class CollabSessionClientListenerImplTomcat extends
		CollabSessionClientListenerDefault {
	boolean changed;

	public synchronized boolean hasChanged() {
		return changed;
	}

	@Override
	public synchronized void sessionHasChanged() {
		changed = true;
	}
}
