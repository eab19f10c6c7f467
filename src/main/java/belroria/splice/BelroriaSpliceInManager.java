/*
 * Loads the newest message from BELRORIA_SPLICE_MESSAGES once and caches it in a lazily built
 * single instance that registers itself with the flusher, so a flush drops the instance and the
 * next getInstance call runs the query again.
 */
package belroria.splice;

import belroria.BelroRiaProperties;
import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;

public class BelroriaSpliceInManager implements Flushable {
	
	private static BelroriaSpliceInManager __instance;

	String _spliceMessage;
	
	public static BelroriaSpliceInManager getInstance() throws Exception {
		if (__instance == null) {
			__instance = new BelroriaSpliceInManager();
		}
		return __instance;
	}
	
	private BelroriaSpliceInManager() throws Exception {
	    BelroriaFlusher.getInstance().addFlushable(this);
	    
		// Descending date order puts the newest message in row 0, and that is the only cell read
		// below.
		String sql = "select message from BELRORIA_SPLICE_MESSAGES ORDER BY SPLICE_DATE DESC";
		
		_spliceMessage = (String)BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("", sql).getColumnValue(0,0);
	}
	
	/** Return the latest SpliceIn message.
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getSpliceMessage() throws Exception {
		return _spliceMessage;
	}

	@Override
	public synchronized void flush() {
	    __instance = null;	    
	}
}
