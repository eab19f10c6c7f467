package belroria;

/**
 * Message of the day (MOTD) manager; its cache is dropped with the other
 * caches by SolutionManager.flushCacheAux.
 */
public class BelroRiaMOTDManager {

	private static BelroRiaMOTDManager __instance;

	public static void flush() {
		__instance = null;
	}
}
