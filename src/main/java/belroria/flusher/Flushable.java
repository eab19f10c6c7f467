package belroria.flusher;

/** Plug it in to the BelroriaFlusher to get it *flushed* when
 * flushAll is called.
 * 
 */
public interface Flushable { 
	/** Flush the data held by this item
	 * 
	 */
	void flush();
}
