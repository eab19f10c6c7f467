/*
 * Declares a per-thread object slot whose set is synchronized and whose get delegates to
 * ThreadLocal.
 */
package belroria.util;

public class ConnectionClient  {
	
	static private ThreadLocal<Object> connClient = new ThreadLocal<Object>() {
		public synchronized void set(Object obj) {
			super.set(obj);
		}
		public Object get() {
			return super.get();
		}
	};
}
