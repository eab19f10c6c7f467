package belroria;

/**
 * Message of the day (MOTD) manager; SolutionManager.flushCacheAux flushes it
 * with the other caches.
 */
public class BelroRiaMOTDManager {

	/**
	 * This has no effect, so it can be called at any time.
	 */
	public static void flush() {
		// no message of the day is cached yet
	}
}
