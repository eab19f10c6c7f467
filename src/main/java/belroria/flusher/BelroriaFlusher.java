/*
 * A lazily created singleton that keeps a list of Flushable objects. addFlushable skips an item
 * that is already equal to a registered one. flushAll calls flush on each item in the order they
 * were added, and it logs any exception and carries on so that one failure does not stop the rest.
 */
package belroria.flusher;

import java.util.ArrayList;
import java.util.List;

import sb.logger.SbLogger;

/** Manages all flush methods/classes
 * 
 */
public class BelroriaFlusher {
	static private BelroriaFlusher __instance;
	
	static public BelroriaFlusher getInstance() {
		if (__instance == null)
			__instance = new BelroriaFlusher();
		return __instance;
	}
	List _flushables = new ArrayList();


	private BelroriaFlusher() {	
	}

	/** Add a flushable to this flusher
	 * 
	 */
	public void addFlushable(Flushable f) {
		 // contains compares with equals, so registering the same item twice keeps a single entry.
		 if (_flushables.contains(f) == false) {
			 _flushables.add(f);
		 }
	}
    
	/** Remove a flushable
	 * 
	 */
	public void removeFlushable(Flushable f) {
        if (_flushables.contains(f) == true)
            _flushables.remove(f);
	}
	
	/** Flush all flushables.
	 * 
	 */
	public void flushAll() {
		SbLogger.postMessage("flushing all Flushables");	
		int t = _flushables.size();
		for(int i=0;i<t;i++) {
			try {
				((Flushable)_flushables.get(i)).flush();
			} catch (Exception e) {
				// The exception is only logged, and the loop moves on to the next flushable.
				SbLogger.postMessage(e);
			}
		}
	}
}
