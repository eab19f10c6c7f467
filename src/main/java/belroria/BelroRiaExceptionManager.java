/*
 * Lazily creates one shared manager under synchronization, and flush clears it so the next
 * getInstance builds a fresh one. Both lookup methods return their argument unchanged.
 */
package belroria;

import sb.client.data.SbRecordSet;
import sb.util.SbException;

public class BelroRiaExceptionManager {

	private static BelroRiaExceptionManager __instance;
	SbRecordSet _rsExceptions;
	
	public  static synchronized BelroRiaExceptionManager getInstance(){
		if (__instance == null) {
			__instance = new BelroRiaExceptionManager();
		}
		return __instance;
	}
	
	public static String getException(String sToken){
		String s = sToken;
		return s;
	}
	
	public static void flush(){
		__instance = null;
	}
	
	private BelroRiaExceptionManager(){
		
	}
	
	public String doLookup(String sKey) throws SbException {
		
		return sKey;
	}
	
}
